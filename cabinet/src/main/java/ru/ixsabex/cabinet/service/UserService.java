/*
 * Declares an empty public class; it has no fields and no methods.
 */
package ru.ixsabex.cabinet.service;

public class UserService {
}
