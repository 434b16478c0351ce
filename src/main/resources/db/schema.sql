-- Run by H2 (INIT=RUNSCRIPT) on each connection: the tables when missing, then the seed classifications.
CREATE TABLE IF NOT EXISTS SYSTEM_CLASSIF (
    CODE_CLASSIF BIGINT NOT NULL,
    CODE BIGINT NOT NULL,
    CODE_PARENT BIGINT DEFAULT 0 NOT NULL,
    CODE_PREV BIGINT DEFAULT 0 NOT NULL,
    TEKST VARCHAR(500) NOT NULL,
    LEVEL_CODE INT DEFAULT 1 NOT NULL,
    DOP_INFO VARCHAR(500),
    LANG BIGINT DEFAULT 1 NOT NULL,
    DATE_OT TIMESTAMP DEFAULT TIMESTAMP '2000-01-01 00:00:00' NOT NULL,
    DATE_DO TIMESTAMP,
    PRIMARY KEY (CODE_CLASSIF, CODE)
);

CREATE TABLE IF NOT EXISTS SYSTEM_JOURNAL (
    ID BIGINT AUTO_INCREMENT PRIMARY KEY,
    DATE_ACTION TIMESTAMP NOT NULL,
    ID_USER BIGINT,
    CODE_ACTION BIGINT NOT NULL,
    CODE_OBJECT BIGINT NOT NULL,
    ID_OBJECT BIGINT,
    IDENT_OBJECT VARCHAR(1000),
    OBJECT_XML CLOB
);

-- 2: object types
MERGE INTO SYSTEM_CLASSIF (CODE_CLASSIF, CODE, TEKST, DOP_INFO) KEY (CODE_CLASSIF, CODE) VALUES
    (2, 1, 'Документ', 'Входящ или изходящ документ'),
    (2, 2, 'Преписка', NULL),
    (2, 3, 'Задача', NULL),
    (2, 4, 'Потребител', NULL);

-- 10044: journal actions (1 create, 2 edit, 3, 11, 12 delete, 14 archive)
MERGE INTO SYSTEM_CLASSIF (CODE_CLASSIF, CODE, TEKST) KEY (CODE_CLASSIF, CODE) VALUES
    (10044, 1, 'Създаване'),
    (10044, 2, 'Редакция'),
    (10044, 3, 'Изтриване'),
    (10044, 4, 'Преглед'),
    (10044, 11, 'Изтриване на чернова'),
    (10044, 12, 'Изтрит с родителския обект'),
    (10044, 14, 'Архивиране');

-- 500: administrative division, three levels (region, municipality, settlement)
MERGE INTO SYSTEM_CLASSIF (CODE_CLASSIF, CODE, CODE_PARENT, TEKST, LEVEL_CODE) KEY (CODE_CLASSIF, CODE) VALUES
    (500, 1, 0, 'Област София-град', 1),
    (500, 2, 0, 'Област Пловдив', 1),
    (500, 11, 1, 'Община Столична', 2),
    (500, 21, 2, 'Община Пловдив', 2),
    (500, 22, 2, 'Община Асеновград', 2),
    (500, 111, 11, 'София', 3),
    (500, 112, 11, 'Банкя', 3),
    (500, 211, 21, 'Пловдив', 3),
    (500, 221, 22, 'Асеновград', 3),
    (500, 222, 22, 'Бачково', 3);
