#!/bin/bash
# Создает базу личного кабинета из schema.sql на сервере Firebird 3, если ее еще нет,
# и пользователя, от имени которого работает приложение.
# Аргумент: путь к файлу базы (по умолчанию /var/lib/firebird/3.0/data/cabinet.fdb).
# Настройки: DB_HOST, DB_USER, DB_PASSWORD; пароль SYSDBA берется из /etc/firebird/3.0/SYSDBA.password.
set -e
DB_NAME=${1:-/var/lib/firebird/3.0/data/cabinet.fdb}
DB_HOST=${DB_HOST:-localhost}
DB_USER=${DB_USER:-cabinet}
DB_PASSWORD=${DB_PASSWORD:-cabinet}
if echo "quit;" | isql-fb -q -user "$DB_USER" -password "$DB_PASSWORD" "$DB_HOST:$DB_NAME" 2>/dev/null; then
    exit 0
fi
. /etc/firebird/3.0/SYSDBA.password
fbsvcmgr "$DB_HOST:service_mgr" -user "$ISC_USER" -password "$ISC_PASSWORD" \
    action_add_user sec_username "$DB_USER" sec_password "$DB_PASSWORD" 2>/dev/null || true
SCHEMA="$(dirname "$0")/schema.sql"
echo "create database '$DB_HOST:$DB_NAME' user '$ISC_USER' password '$ISC_PASSWORD' default character set UTF8;" \
    | isql-fb -q
isql-fb -q -user "$ISC_USER" -password "$ISC_PASSWORD" -i "$SCHEMA" "$DB_HOST:$DB_NAME"
# права пользователя приложения на все таблицы и процедуры схемы
{
    grep -o '^create table "[^"]*"' "$SCHEMA" | cut -d'"' -f2 | sed "s/.*/grant all on \"&\" to user $DB_USER;/"
    grep -o '^create procedure "[^"]*"' "$SCHEMA" | cut -d'"' -f2 | sed "s/.*/grant execute on procedure \"&\" to user $DB_USER;/"
    echo "commit;"
} | isql-fb -q -user "$ISC_USER" -password "$ISC_PASSWORD" "$DB_HOST:$DB_NAME"
echo "Database $DB_HOST:$DB_NAME created"
