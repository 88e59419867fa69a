#!/bin/bash
# Запуск личного кабинета: создает базу из схемы, если ее нет, собирает проект и запускает
# приложение в Jetty на http://localhost:8080/; SMS уходят заглушке на localhost:8090 (stubs/).
# Аргументы передаются в mvn (например -Ddb.name=...).
set -e
cd "$(dirname "$0")"
bash cabinet/db/create.sh
mvn -q -B install -DskipTests
cd cabinet
exec mvn -B jetty:run -Dsms.url=http://localhost:8090/ "$@"
