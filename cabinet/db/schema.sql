/* Схема базы личного кабинета (Firebird 3, кодировка UTF8): таблицы и процедуры, к которым
   обращается приложение. */

create table "dcPartnersGrps" (
    "PartnersGrpID" integer not null primary key,
    "Name" varchar(100)
);

create table "dcPartners" (
    "PartnerID" integer not null primary key,
    "PartnersGrpID" integer references "dcPartnersGrps",
    "Name" varchar(200),
    "Inn" varchar(12),
    "PhoneNumber" varchar(20),
    "Enabled" smallint default 1 not null,
    "Rem" varchar(200),
    "WebPsw" varchar(64)
);

create table "dcCards" (
    "CardID" integer not null primary key,
    "PartnerID" integer references "dcPartners",
    "Name" varchar(100),
    "Code" varchar(40),
    "CarNumber" varchar(20),
    "PhoneNumber" varchar(20),
    "Enabled" smallint default 1 not null,
    "ExpireDate" date,
    "Rem" varchar(200),
    "WebPsw" varchar(64)
);

/* Кошельки (виды топлива, деньги) */
create table "dcAmounts" (
    "AmountID" integer not null primary key,
    "Name" varchar(100)
);

create table "sysLimitTypes" (
    "LimitTypeID" integer not null primary key,
    "Name" varchar(100)
);

create table "dcLimitRestrictions" (
    "CardID" integer not null references "dcCards",
    "AmountID" integer not null references "dcAmounts",
    "LimitTypeID" integer references "sysLimitTypes",
    "Limit" numeric(15, 2),
    "Period" integer,
    "StartPeriod" integer,
    primary key ("CardID", "AmountID")
);

create table "sysCreditTypes" (
    "CreditTypeID" integer not null primary key,
    "Name" varchar(100)
);

create table "dcCreditRestrictions" (
    "PartnerID" integer not null references "dcPartners",
    "AmountID" integer not null references "dcAmounts",
    "CreditTypeID" integer references "sysCreditTypes",
    "Credit" numeric(15, 2),
    "Period" integer,
    "Price" numeric(15, 2),
    "AutoMigration" smallint default 0 not null,
    primary key ("PartnerID", "AmountID")
);

create table "sysDocTypes" (
    "DocTypeID" integer not null primary key,
    "Name" varchar(100)
);

/* Операции: Quantity - израсходованное количество по кошельку, Amount - сумма */
create table "rgAmountRests" (
    "CardID" integer references "dcCards",
    "PartnerID" integer references "dcPartners",
    "AmountID" integer references "dcAmounts",
    "DocTypeID" integer references "sysDocTypes",
    "Date" timestamp not null,
    "Quantity" numeric(15, 2),
    "Amount" numeric(15, 2),
    "AZSCode" varchar(20),
    "OrderNum" varchar(20)
);

/* Заблокированные (замороженные) средства; Deleted не пусто - блокировка снята */
create table "rgFrozenAmountRests" (
    "CardID" integer references "dcCards",
    "PartnerID" integer references "dcPartners",
    "AmountID" integer references "dcAmounts",
    "DateTime" timestamp not null,
    "Rest" numeric(15, 2),
    "AZSCode" varchar(20),
    "Deleted" timestamp
);

set term ^ ;

/* Остаток лимита карты по кошельку: лимит за вычетом израсходованного по операциям карты */
create procedure "GetLimitRest" ("CardID" integer, "AmountID" integer)
returns ("Rest" numeric(15, 2))
as
begin
    select r."Limit" - coalesce((select sum(a."Quantity") from "rgAmountRests" a
                                 where a."CardID" = :"CardID" and a."AmountID" = :"AmountID"), 0)
    from "dcLimitRestrictions" r
    where r."CardID" = :"CardID" and r."AmountID" = :"AmountID"
    into :"Rest";
    suspend;
end^

/* Остаток кредита организации по кошельку: кредит за вычетом израсходованного по операциям организации */
create procedure "GetCreditRest" ("PartnerID" integer, "AmountID" integer)
returns ("Rest" numeric(15, 2))
as
begin
    select c."Credit" - coalesce((select sum(a."Quantity") from "rgAmountRests" a
                                  where a."PartnerID" = :"PartnerID" and a."AmountID" = :"AmountID"), 0)
    from "dcCreditRestrictions" c
    where c."PartnerID" = :"PartnerID" and c."AmountID" = :"AmountID"
    into :"Rest";
    suspend;
end^

set term ; ^

commit;
