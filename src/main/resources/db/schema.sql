-- Database of the report generator (H2 1.4.200), UTF-8.
-- Tables in alphabetical order, then the rows the program needs (REPORT_DESCR, KD_CONFIG).
-- Ids and codes are VARCHAR (bound with setString); flags and numbers compared or sorted
-- numerically in SQL are INT; dates read with getDate are DATE.
-- Joins name some columns without a table, so a column name must stay in ONE table of such a join:
--   PERSONA holds no document/address columns (T_UNION, T_148, T_189, T_316 hold them),
--   T_148/T_189/T_316/T_UNION hold no FAM, IMIA, OTCH, DATEROJ, INN, SNILS (PERSONA does),
--   DOCTYPES holds only VNKOD and VALUE, DIC has no SUBJCOD or IDSTATE.

-- Classifiers
CREATE TABLE DIC (
    -- 0 countries (VNKOD = IDSTATE, '643' Russia), 1 subjects of the RF (VNKOD = SUBJCOD),
    -- 30 legal forms (VNKOD starting with '1' = joint-stock company), 72 kinds of other property,
    -- 164 kinds of real estate (VNKOD '1','2','3','5','9','10'), 171 kinds of ownership ('21' joint, '22' share)
    IDCLS INT NOT NULL,
    VNKOD VARCHAR(50) NOT NULL,
    VALUE VARCHAR(1000),
    PRIMARY KEY (IDCLS, VNKOD)
);

-- Text settings of a campaign
CREATE TABLE DOCPARAMNASTR (
    IDVBR VARCHAR(50) PRIMARY KEY,
    -- '1': footnote marks after <cell1>/<cell2> of the income and property tables
    PRSETDIFOOTNOTE VARCHAR(10),
    -- '1': a regional group's territories are not printed under its heading (codes 1, 40)
    PRNOTVIEWPROPSOSTRG VARCHAR(10),
    -- '1': the district heading is not printed (codes 9, 41)
    PRNOTVIEWMAJNAMEOKR VARCHAR(10),
    NAMESPISRG VARCHAR(1000),
    NAMESPISRG_ROD VARCHAR(1000),
    NAMENULLRG VARCHAR(1000),
    NAMETERRG VARCHAR(1000),
    -- heading of a regional group; Utils.ParseTerrGroup puts the group number for <numrg> and its name for <namerg>
    NAMETERRGROUPPROP VARCHAR(1000),
    FORMIRSPISPROP VARCHAR(1000),
    FORMIRSPISMAJ VARCHAR(1000),
    NAMEOTHERIZO VARCHAR(1000)
);

-- Scanned document images
CREATE TABLE DOCSCAN (
    -- PERSONA.IDPERSONA of a candidate, T_DOVERUPOL.ID of a proxy or representative
    IDOWNER VARCHAR(50),
    -- data object code: the candidate's T_<shifr> suffix, or the T_DOVERUPOL.SHIFR
    SHIFROBJ VARCHAR(50),
    -- document kind: '1'..'6' candidate's documents, '10' financial representative, '11' proxy
    VIDDOCSCAN VARCHAR(50),
    SCAN BLOB
);

-- Identity document types
CREATE TABLE DOCTYPES (
    -- '8', '14': DATEDOC of such a document is its expiry date, not its issue date
    VNKOD VARCHAR(50),
    -- the name stored in the VIDDOC columns
    VALUE VARCHAR(255) PRIMARY KEY
);

-- Fields of the data objects and how the reports print them
CREATE TABLE INFOBJECT_TXT (
    IDVBR VARCHAR(50),
    -- data object code (148, 189, 316, T_DOVERUPOL.SHIFR ...)
    SHIFROBJ INT,
    NAMFIL VARCHAR(255),
    -- RepMajList: NUMFIL 44/45/46 rows switch the district number / candidate number / separate numbering;
    -- NUMFIL 1 of a proxy list is the number column
    NUMFIL INT,
    -- select expression over the report's FROM, e.g. PERSONA.FAM, T_148.NUMCANDRG, T_DOVERUPOL.DATEROJ;
    -- a PERSONA_SUDIM.DATEOFF field must give two columns: PERSONA_SUDIM.TYPEOFF, PERSONA_SUDIM.DATEOFF
    NAMEFIELDDB VARCHAR(1000),
    -- 'D': date, read with getDate
    TYPEFIL VARCHAR(10),
    -- lists
    NAMEPRINT VARCHAR(1000),
    PRPRINT INT,
    NUMPRINT INT,
    -- '1': UPPER(); may be ''
    PRUPPERCASE VARCHAR(10),
    -- statements (заявления)
    NAMEPRINTZAYAV VARCHAR(1000),
    PRPRINTZAYAV INT,
    NUMPRINTZAYAV INT,
    PRUPPERCASEZAYAV VARCHAR(10),
    -- machine-readable tables
    NAMEFIELDDB_MACHINE VARCHAR(1000),
    NAMEPRINTMACHINE VARCHAR(1000),
    PRPRINTMACHINE INT,
    NUMPRINTMACHINE INT,
    PRUPPERCASEMACHINE VARCHAR(10),
    RPTWIDTH DECIMAL(10,2)
);

-- Register of parties and public associations
CREATE TABLE IZBIROBJ (
    NAMEIZBIROBJ VARCHAR(1000),
    -- a branch's row: the registration number of its parent party (the parent's NUMREGOO)
    NUMREGUP VARCHAR(50),
    -- the organisation's own registration number
    NUMREGOO VARCHAR(50)
);

-- Program settings, one row
CREATE TABLE KD_CONFIG (
    -- '0': every district candidate counts as nominated by the party; otherwise T_316.CODESUBJVIDV decides
    DISTRMODE VARCHAR(10)
);

-- Single-member (and multi-member) districts of a campaign and their commissions
CREATE TABLE KOMISSOKRMAJ (
    IDVBR VARCHAR(50) NOT NULL,
    NUMOKR INT NOT NULL,
    NAMOKR VARCHAR(1000),
    NAMROD VARCHAR(1000),
    -- dative name; "...мандатному избирательному округу" is added unless it contains "округ" (always with "автономный")
    NAMDAT VARCHAR(1000),
    NAMIK VARCHAR(1000),
    NAMIKVN VARCHAR(1000),
    NAMIKROD VARCHAR(1000),
    NAMIKDAT VARCHAR(1000),
    NAMIKTVOR VARCHAR(1000),
    SUBJCOD VARCHAR(50),
    -- number of mandates of the district; NULL = one
    KOLMANDAT INT,
    PRIMARY KEY (IDVBR, NUMOKR)
);

-- Persons (candidates)
CREATE TABLE PERSONA (
    IDPERSONA VARCHAR(50) PRIMARY KEY,
    FAM VARCHAR(255),
    IMIA VARCHAR(255),
    OTCH VARCHAR(255),
    DATEROJ DATE,
    INN VARCHAR(20),
    SNILS VARCHAR(20)
);

-- Education of a person
CREATE TABLE PERSONA_OBR (
    IDPERSONA VARCHAR(50),
    IDUNION VARCHAR(50),
    SHIFROBJ INT,
    NUMPP INT,
    NAMEORG VARCHAR(1000),
    YEARENDOBR VARCHAR(20),
    VIDDOCOBR VARCHAR(255),
    SERDOCOBR VARCHAR(50),
    NUMDOCOBR VARCHAR(50),
    DATEDOCOBR DATE,
    NUMDOC VARCHAR(255)
);

-- Relatives of a candidate
CREATE TABLE PERSONA_RO (
    IDPERSONARO VARCHAR(50) PRIMARY KEY,
    IDPERSONA VARCHAR(50),
    -- kind of kinship; 'супруг...' = spouse, anything else = child
    VIDRO VARCHAR(255),
    FAM VARCHAR(255),
    IMIA VARCHAR(255),
    OTCH VARCHAR(255),
    DATEROJ DATE,
    MESTOROJ VARCHAR(1000),
    VIDDOC VARCHAR(255),
    SERDOC VARCHAR(50),
    NUMDOC VARCHAR(50),
    DATEDOC DATE,
    INN VARCHAR(20),
    SNILS VARCHAR(20),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000)
);

-- Criminal records of a person
CREATE TABLE PERSONA_SUDIM (
    IDPERSONA VARCHAR(50),
    IDUNION VARCHAR(50),
    SHIFROBJ INT,
    NUMPP INT,
    TEXTSUDIM VARCHAR(4000),
    -- 1 removed (снята), 2 expunged (погашена)
    TYPEOFF INT,
    DATEOFF DATE
);

-- Regional groups of a party list
CREATE TABLE REGGR (
    IDRG VARCHAR(50) PRIMARY KEY,
    IDUNION VARCHAR(50),
    -- 0 = the general part of the list
    NUMREGR INT,
    NAMEREGGR VARCHAR(1000),
    NUMPP INT
);

-- Territories of a regional group
CREATE TABLE REGGRTERR (
    IDRG VARCHAR(50),
    -- subject code (TVD.SUBJCODE)
    NUMTERR VARCHAR(50),
    NAMETERR VARCHAR(1000),
    NUMPP INT
);

-- Report codes: template file under Templates/; RPTNAME and PREFIXFILENAME are read by RepMach only
CREATE TABLE REPORT_DESCR (
    RPTCODE VARCHAR(10) PRIMARY KEY,
    -- RepMach: header lines separated by '&'; only the <textN> tags RepMach fills for the code, no other '<' or '>'
    RPTNAME VARCHAR(1000),
    FILENAME VARCHAR(255),
    -- RepMach: output file name
    PREFIXFILENAME VARCHAR(255)
);

-- Territorial and district commissions / territories
CREATE TABLE TVD (
    IDVBR VARCHAR(50),
    SUBJCODE VARCHAR(50),
    NUM65 INT,
    NAMTVD VARCHAR(1000),
    NAMOKR VARCHAR(1000),
    -- '3': a single-member district (its NUMOKR is printed)
    VIDTVD VARCHAR(10),
    NUMOKR INT
);

-- Candidates of a party list
CREATE TABLE T_148 (
    ID VARCHAR(50) PRIMARY KEY,
    IDUNION VARCHAR(50),
    IDPERSONA VARCHAR(50),
    -- regional group number (REGGR.NUMREGR); 0 = general part
    NUMRG INT,
    NUMCANDRG INT,
    -- '1': party member
    PRPP VARCHAR(10),
    VIDDOC VARCHAR(255),
    SERDOC VARCHAR(50),
    NUMDOC VARCHAR(50),
    DATEDOC DATE,
    ORGDOC VARCHAR(1000),
    CODEORGDOC VARCHAR(50),
    MESTOROJ VARCHAR(1000),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    MESTORAB VARCHAR(1000),
    DOLRAB VARCHAR(1000),
    PRNATIONRF VARCHAR(10),
    NATIONALITY VARCHAR(255)
);

-- Candidates in single-member districts nominated by a party
CREATE TABLE T_189 (
    ID VARCHAR(50) PRIMARY KEY,
    IDUNION VARCHAR(50),
    IDPERSONA VARCHAR(50),
    NUMOKR INT,
    NAMEOKR VARCHAR(1000),
    NUMPP INT,
    VIDDOC VARCHAR(255),
    SERDOC VARCHAR(50),
    NUMDOC VARCHAR(50),
    DATEDOC DATE,
    ORGDOC VARCHAR(1000),
    CODEORGDOC VARCHAR(50),
    MESTOROJ VARCHAR(1000),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    MESTORAB VARCHAR(1000),
    DOLRAB VARCHAR(1000),
    PRNATIONRF VARCHAR(10),
    NATIONALITY VARCHAR(255)
);

-- Signatories of a candidate's signature sheets
CREATE TABLE T_305 (
    IDUNION VARCHAR(50),
    FAM VARCHAR(255),
    IMIA VARCHAR(255),
    OTCH VARCHAR(255),
    DATEROJ DATE,
    NAMEORGVL VARCHAR(1000),
    NAMTERR1 VARCHAR(1000),
    NAMTERR2 VARCHAR(1000),
    VIDDOLJ VARCHAR(1000),
    DOLJ VARCHAR(1000),
    DATEPODP DATE
);

-- Candidates in single-member districts
CREATE TABLE T_316 (
    ID VARCHAR(50) PRIMARY KEY,
    IDUNION VARCHAR(50),
    IDPERSONA VARCHAR(50),
    NUMOKR INT,
    -- 'политическая партия' or 'самовыдвижение' (any case)
    CODESUBJVIDV VARCHAR(255),
    VIDDOC VARCHAR(255),
    SERDOC VARCHAR(50),
    NUMDOC VARCHAR(50),
    DATEDOC DATE,
    ORGDOC VARCHAR(1000),
    CODEORGDOC VARCHAR(50),
    MESTOROJ VARCHAR(1000),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    MESTORAB VARCHAR(1000),
    DOLRAB VARCHAR(1000),
    PRNATIONRF VARCHAR(10),
    NATIONALITY VARCHAR(255)
);

-- Declarations of income and property (candidate: IDPERSONARO NULL; relative: IDPERSONARO)
CREATE TABLE T_DI (
    IDDI VARCHAR(50) PRIMARY KEY,
    IDUNION VARCHAR(50),
    IDPERSONA VARCHAR(50),
    IDPERSONARO VARCHAR(50)
);

-- Incomes
CREATE TABLE T_DI_331 (
    IDDI VARCHAR(50),
    NUMPP INT,
    YEARSUMINC INT,
    VIDINC VARCHAR(1000),
    DEFVIDINC VARCHAR(1000),
    -- '1': the source is an organisation
    PRYURINC VARCHAR(10),
    SOURSINC VARCHAR(1000),
    INNORG VARCHAR(20),
    FAM VARCHAR(255),
    IMIA VARCHAR(255),
    OTCH VARCHAR(255),
    INN VARCHAR(20),
    -- DIC IDCLS=0 code, '643' Russia (not printed)
    IDSTATE VARCHAR(10),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    SUMINCVID DECIMAL(18,2),
    PRIM VARCHAR(4000)
);

-- Real estate (SHIFRREALTY 332) and other property (SHIFRREALTY 337)
CREATE TABLE T_DI_332 (
    ID VARCHAR(50) PRIMARY KEY,
    IDDI VARCHAR(50),
    NUMPP INT,
    SHIFRREALTY INT,
    -- 1: printed in the income/property reports (all T_DI_33x rows are filtered PRFZ67=1)
    PRFZ67 INT,
    -- 1: an acquisition listed in the expenses information (RepCostInfo, also in T_DI_334/335/339)
    PRTRADE INT,
    -- real estate: the DIC IDCLS=164 VALUE of its kind
    VIDNEDV VARCHAR(1000),
    DEFVIDNEDV VARCHAR(1000),
    VIDZEMUCH VARCHAR(1000),
    NAMEREALTY VARCHAR(1000),
    DEFNAMEREALTY VARCHAR(1000),
    GODTS INT,
    -- DIC IDCLS=0 code, '643' Russia
    IDSTATE VARCHAR(10),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    SQUARENEDV DECIMAL(18,2),
    -- the DIC IDCLS=171 VALUE of the kind of ownership
    VIDSOBSTV VARCHAR(255),
    PARTOWN DECIMAL(18,4),
    PART1 DECIMAL(18,4),
    PART2 DECIMAL(18,4),
    PRIM VARCHAR(4000),
    INCTRADE VARCHAR(1000),
    DEFINCTRADE VARCHAR(1000),
    SUMMAYEARS DECIMAL(18,2),
    DATETRADE DATE,
    SUMMATRADERUB DECIMAL(18,2)
);

-- Joint owners of a T_DI_332 row
CREATE TABLE T_DI_332DETAIL (
    -- T_DI_332.ID
    IDSHIFRDI VARCHAR(50),
    NUMPP INT,
    -- '1': an organisation (NAMEOWN), otherwise a person (FAM, IMIA, OTCH)
    PRYURINC VARCHAR(10),
    FAM VARCHAR(255),
    IMIA VARCHAR(255),
    OTCH VARCHAR(255),
    NAMEOWN VARCHAR(1000)
);

-- Bank accounts
CREATE TABLE T_DI_333 (
    IDDI VARCHAR(50),
    NUMPP INT,
    NAMEBANK VARCHAR(1000),
    -- DIC IDCLS=0 code, '643' Russia
    IDSTATE VARCHAR(10),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    NUMSCHETA VARCHAR(50),
    SUMMA_RUB DECIMAL(18,2),
    PRIM VARCHAR(4000)
);

-- Shares and stakes in organisations
CREATE TABLE T_DI_334 (
    IDDI VARCHAR(50),
    NUMPP INT,
    PRFZ67 INT,
    PRTRADE INT,
    NAMEORG VARCHAR(1000),
    INNOPF VARCHAR(255),
    -- the DIC IDCLS=30 VALUE of the legal form
    VIDOPF VARCHAR(255),
    CATEGEQUITY VARCHAR(1000),
    DEFCATEGEQUITY VARCHAR(1000),
    -- DIC IDCLS=0 code, '643' Russia
    IDSTATE VARCHAR(10),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    KOL DECIMAL(18,4),
    KOLPART1 DECIMAL(18,4),
    KOLPART2 DECIMAL(18,4),
    PARTOWN DECIMAL(18,4),
    PART1 DECIMAL(18,4),
    PART2 DECIMAL(18,4),
    NOMINAL DECIMAL(18,2),
    PRIM VARCHAR(4000),
    VIDBUSIN VARCHAR(1000),
    INCTRADE VARCHAR(1000),
    DEFINCTRADE VARCHAR(1000),
    SUMMAYEARS DECIMAL(18,2),
    DATETRADE DATE,
    SUMMATRADERUB DECIMAL(18,2)
);

-- Securities
CREATE TABLE T_DI_335 (
    IDDI VARCHAR(50),
    NUMPP INT,
    PRFZ67 INT,
    PRTRADE INT,
    VIDPAPER VARCHAR(1000),
    DEFVIDPAPER VARCHAR(1000),
    VIDOPF VARCHAR(255),
    DEFOPF VARCHAR(1000),
    -- '1': the issuer is a person (FAM ... CODEORGDOC), otherwise PAPER_PRODUCT
    PRPHIZ VARCHAR(10),
    PAPER_PRODUCT VARCHAR(1000),
    FAM VARCHAR(255),
    IMIA VARCHAR(255),
    OTCH VARCHAR(255),
    VIDDOC VARCHAR(255),
    SERDOC VARCHAR(50),
    NUMDOC VARCHAR(50),
    DATEDOC DATE,
    ORGDOC VARCHAR(1000),
    CODEORGDOC VARCHAR(50),
    INNOPF VARCHAR(255),
    -- DIC IDCLS=0 code, '643' Russia
    IDSTATE VARCHAR(10),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    KOL DECIMAL(18,4),
    SUMPAPER DECIMAL(18,2),
    PRIM VARCHAR(4000),
    INCTRADE VARCHAR(1000),
    DEFINCTRADE VARCHAR(1000),
    SUMMAYEARS DECIMAL(18,2),
    DATETRADE DATE,
    SUMMATRADERUB DECIMAL(18,2)
);

-- Property in use (PROBPR NULL or not '1') and obligations (PROBPR '1')
CREATE TABLE T_DI_339 (
    IDDI VARCHAR(50),
    NUMPP INT,
    PRFZ67 INT,
    PRTRADE INT,
    PROBPR VARCHAR(10),
    VIDNEDV VARCHAR(1000),
    DEFVIDNEDV VARCHAR(1000),
    VIDUSE VARCHAR(1000),
    DEFVIDUSE VARCHAR(1000),
    VIDOSNUSE VARCHAR(1000),
    DEFOSNUSE VARCHAR(1000),
    NAMEDOC VARCHAR(1000),
    DATEDOC DATE,
    NUMDOC VARCHAR(50),
    -- DIC IDCLS=0 code, '643' Russia
    IDSTATE VARCHAR(10),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    NAMEOWN VARCHAR(1000),
    SQUARENEDV DECIMAL(18,2),
    PRIM VARCHAR(4000),
    -- '1': the other party is a person (FAM, IMIA, OTCH), otherwise NAMEFIO2
    PRPHIZ VARCHAR(10),
    FAM VARCHAR(255),
    IMIA VARCHAR(255),
    OTCH VARCHAR(255),
    NAMEFIO2 VARCHAR(1000),
    ROLEFIO2 VARCHAR(1000),
    SUMMAOB DECIMAL(18,2),
    IDSTATEFIO2 VARCHAR(10),
    NEKONFADRFIO2 VARCHAR(1000),
    KONFADRFIO2 VARCHAR(1000),
    INCTRADE VARCHAR(1000),
    DEFINCTRADE VARCHAR(1000),
    SUMMAYEARS DECIMAL(18,2)
);

-- Proxies and representatives
CREATE TABLE T_DOVERUPOL (
    ID VARCHAR(50) PRIMARY KEY,
    IDUNION VARCHAR(50),
    -- kind: 17 party's authorised representatives, 144 party's proxies, 145 candidate's proxies,
    -- 203 regional branches' authorised representatives, 311 candidate's financial representatives,
    -- 376 candidates for the Federation Council; 29, 137, 245 machine tables 1010, 1012, 1013
    SHIFR INT,
    -- the candidate's PERSONA.IDPERSONA (SHIFR 145, 311)
    IDPERSONA VARCHAR(50),
    -- order in the lists; only rows with NUMDOVERUPOL > 0 are listed
    NUMDOVERUPOL INT,
    FAM VARCHAR(255),
    IMIA VARCHAR(255),
    OTCH VARCHAR(255),
    DATEROJ DATE,
    MESTOROJ VARCHAR(1000),
    SUBJCODE VARCHAR(50),
    -- country of the address: DIC IDCLS=0 code
    IDSTATE VARCHAR(10),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    TELFAX VARCHAR(255),
    VIDDOC VARCHAR(255),
    SERDOC VARCHAR(50),
    NUMDOC VARCHAR(50),
    DATEDOC DATE,
    ORGDOC VARCHAR(1000),
    CODEORGDOC VARCHAR(50),
    -- '1': citizen of the Russian Federation
    PRNATIONRF VARCHAR(10),
    NATIONALITY VARCHAR(255),
    MESTORAB VARCHAR(1000),
    DOLRAB VARCHAR(1000),
    POLN VARCHAR(4000),
    -- state or municipal employee: '1' yes, NULL no (RepConsProxyStat counts any value, '0' too, as yes)
    GOSMUN VARCHAR(10),
    REGOPPNAME VARCHAR(1000),
    -- TVD.NAMTVD of the branch's subject
    REGOSUBJNAME VARCHAR(1000)
);

-- Parties/associations of a campaign; for a one-candidate campaign (VBRS.VIDVIBREF '1') also the candidate
CREATE TABLE T_UNION (
    IDUNION VARCHAR(50) PRIMARY KEY,
    IDVBR VARCHAR(50),
    IDPERSONA VARCHAR(50),
    NAMEIZBIROBJ VARCHAR(1000),
    NAMEORG VARCHAR(1000),
    -- 'ПП' nominated by a party, 'СМ' self-nominated
    CODESUBJVIDV VARCHAR(10),
    -- '2': a group of voters supporting the self-nomination of IDPERSONA (FAMILROD ... its name)
    CODEINICIATIVEGROUP VARCHAR(10),
    FAMILROD VARCHAR(255),
    IMIAROD VARCHAR(255),
    OTCHROD VARCHAR(255),
    DATERESHPR DATE,
    DOLJPR VARCHAR(1000),
    FIOPR VARCHAR(255),
    DATERESHMJ DATE,
    DOLJMJ VARCHAR(1000),
    FIOMJ VARCHAR(255),
    DOLJCAND VARCHAR(1000),
    MESTORABCAND VARCHAR(1000),
    MESTOROJDL VARCHAR(1000),
    VIDDOC VARCHAR(255),
    SERDOC VARCHAR(50),
    NUMDOC VARCHAR(50),
    DATEDOC DATE,
    ORGDOC VARCHAR(1000),
    CODEORGDOC VARCHAR(50),
    NEKONFADR VARCHAR(1000),
    KONFADR VARCHAR(1000),
    PRNATIONRF VARCHAR(10),
    NATIONALITY VARCHAR(255),
    SROKCANDYEAR DECIMAL(10,2),
    REPORTTEMP VARCHAR(1000)
);

-- Election campaigns
CREATE TABLE VBRS (
    IDVBR VARCHAR(50) PRIMARY KEY,
    -- '1' federal (nominated by political parties); other values: electoral associations
    UROVPROVED VARCHAR(10),
    -- '1' one-candidate election ("на должность", candidate in T_UNION), '2' deputies ("в депутаты")
    VIDVIBREF VARCHAR(10),
    -- DIC IDCLS=1 code of the subject, not NULL (compared with '28' and '47')
    SUBJCOD VARCHAR(50),
    NAMESOZIVROD VARCHAR(1000),
    ORGVLNAMROD VARCHAR(1000),
    KOMISSORGNAME VARCHAR(1000),
    KOMISSORGNAMEVN VARCHAR(1000),
    KOMISSORGNAMEROD VARCHAR(1000),
    KOMISSORGNAMETVOR VARCHAR(1000),
    VIDGOL VARCHAR(255),
    TIPVIB1 VARCHAR(255),
    -- not NULL (RepConsCandStat formats it)
    DATEGOL DATE,
    SCHEMAVIB VARCHAR(10),
    YEARDISVED VARCHAR(50),
    DATEOBEAV DATE
);

-- Campaign options
CREATE TABLE VIBRESTRICTIONS (
    IDVBR VARCHAR(50) NOT NULL,
    -- '1005' spouse's declaration, '1032' children's declarations, '1009' (read by RepConsCandStat)
    IDRESTRICT VARCHAR(10) NOT NULL,
    -- 'ДА' = yes; not NULL
    VALUEUSER VARCHAR(255),
    PRIMARY KEY (IDVBR, IDRESTRICT)
);

-- Report codes
INSERT INTO REPORT_DESCR (RPTCODE, RPTNAME, FILENAME, PREFIXFILENAME) VALUES
('1', 'Пропорциональный список кандидатов', 'PropList.docx', 'Пропорциональный список кандидатов'),
('2', 'Листы поддержки кандидата', 'SignList.docx', 'Листы поддержки кандидата'),
('3', 'Региональные группы', 'RegGr.docx', 'Региональные группы'),
('4', 'Сведения о доходах и имуществе', 'IncPropInfo.docx', 'Доходы и имущество'),
('5', 'Список уполномоченных представителей партии', 'AuthPPList.docx', 'Список уполномоченных представителей партии'),
('6', 'Список уполномоченных представителей региональных отделений партии', 'AuthROList.docx', 'Список уполномоченных представителей региональных отделений партий'),
('7', 'Листы поддержки кандидата (машиночитаемые)', 'MachSignList.xlsx', 'Листы поддержки кандидата (маш)'),
('8', 'Список доверенных лиц партии', 'ProxyPartyList.docx', 'Список доверенных лиц партии'),
('9', 'Список кандидатов по одномандатным избирательным округам', 'MajList.docx', 'Мажоритарный список кандидатов'),
('10', 'Список доверенных лиц кандидата', 'ProxyCandList.docx', 'Список доверенных лиц кандидата'),
('11', 'Заявление о согласии баллотироваться', 'ConsCandStat.docx', 'Согласие баллотироваться'),
('12', 'Уведомление об отсутствии счетов в иностранных банках', 'NoForeignStat.docx', 'Уведомление об отсутствии иностранных счетов'),
('13', 'Сведения о недвижимом имуществе за пределами Российской Федерации', 'ForeignRealInfo.docx', 'Сведения о недвижимом имуществе за пределами РФ'),
('14', 'Сведения о расходах', 'CostInfo.docx', 'Справка о расходах'),
('15', 'Список членов партии', 'PartyMembList.docx', 'Список членов партии'),
('16', 'Заявление о согласии быть доверенным лицом (уполномоченным представителем)', 'ConsProxyStat.docx', 'Согласие быть доверенным(уполномоченным)'),
('17', 'Список уполномоченных представителей кандидата по финансовым вопросам', 'AuthCandList.docx', 'Список уполномоченных представителей кандидата'),
('18', 'Сведения об образах документов (пропорциональный список)', 'AttachPropList.xlsx', 'Сведения об образах (пропорциональный список)'),
('19', 'Сведения об образах документов (мажоритарный список)', 'AttachMajList.xlsx', 'Сведения об образах (мажоритарный список)'),
('20', 'Сведения об образах документов (кандидат)', 'AttachCand.xlsx', 'Сведения об образах (кандидат)'),
('21', 'Сведения о доходах и имуществе', 'IncPropInfo.docx', 'Доходы и имущество'),
('22', 'Сведения о доходах за несколько лет и об имуществе', 'IncPropInfoYears.docx', 'Доходы и имущество'),
('23', 'Заявление о согласии быть уполномоченным представителем по финансовым вопросам', 'ConsProxyStat.docx', 'Согласие быть доверенным(уполномоченным)'),
('24', 'Сведения о доходах и имуществе', 'IncPropInfo.docx', 'Доходы и имущество'),
('25', 'Сведения о доходах и имуществе', 'IncPropInfo.docx', 'Доходы и имущество'),
('26', 'Сведения о доходах и имуществе', 'IncPropInfo.docx', 'Доходы и имущество'),
('27', 'Сведения о доходах за несколько лет и об имуществе', 'IncPropInfoYears.docx', 'Доходы и имущество'),
('28', 'Сведения о доходах и имуществе', 'IncPropInfo.docx', 'Доходы и имущество'),
('29', 'Заявление о согласии баллотироваться', 'ConsCandStat.docx', 'Согласие баллотироваться'),
('30', 'Заявление о согласии быть доверенным лицом (уполномоченным представителем)', 'ConsProxyStat.docx', 'Согласие быть доверенным(уполномоченным)'),
('31', 'Заявление о согласии баллотироваться', 'ConsCandStat.docx', 'Согласие баллотироваться'),
('32', 'Заявление о согласии баллотироваться', 'ConsCandStat.docx', 'Согласие баллотироваться'),
('33', 'Заявление о согласии баллотироваться', 'ConsCandStat.docx', 'Согласие баллотироваться'),
('34', 'Список кандидатур в Совет Федерации', 'SenatorsList.docx', 'Список кандидатов в Совет Федерации'),
('35', 'Заявление о согласии быть доверенным лицом (уполномоченным представителем)', 'ConsProxyStat.docx', 'Согласие быть доверенным(уполномоченным)'),
('36', 'Заявление о согласии быть доверенным лицом (уполномоченным представителем)', 'ConsProxyStat.docx', 'Согласие быть доверенным(уполномоченным)'),
('37', 'Заявление о согласии быть доверенным лицом (уполномоченным представителем)', 'ConsProxyStat.docx', 'Согласие быть доверенным(уполномоченным)'),
('38', 'Заявление о согласии быть доверенным лицом (уполномоченным представителем)', 'ConsProxyStat.docx', 'Согласие быть доверенным(уполномоченным)'),
('39', 'Заявление о согласии быть доверенным лицом (уполномоченным представителем)', 'ConsProxyStat.docx', 'Согласие быть доверенным(уполномоченным)'),
('40', 'Пропорциональный список кандидатов (поля заявления)', 'PropList.docx', 'Пропорциональный список кандидатов'),
('41', 'Список кандидатов по одномандатным избирательным округам (поля заявления)', 'MajList.docx', 'Мажоритарный список кандидатов'),
('1001', '<text1> в депутаты <text2>,&выдвинутый <text3> <text4>', NULL, 'Список кандидатов (машиночитаемый)'),
('1003', 'Список кандидатов в депутаты <text1>,&выдвинутых <text2> <text3>,&по <text4>избирательным округам', NULL, 'Список кандидатов по одномандатным округам (машиночитаемый)'),
('1004', 'Список доверенных лиц <text1> <text2>&на выборах <text3>', NULL, 'Список доверенных лиц партии (машиночитаемый)'),
('1005', 'Список уполномоченных представителей <text1> <text2>', NULL, 'Список уполномоченных представителей партии (машиночитаемый)'),
('1006', 'Список уполномоченных представителей региональных отделений политической партии', NULL, 'Список уполномоченных представителей региональных отделений (машиночитаемый)'),
('1007', 'Листы поддержки кандидата (машиночитаемые)', 'MachSignList.xlsx', 'Листы поддержки кандидата (маш)'),
('1008', 'Региональные группы (машиночитаемые)', 'MachRegGr.xlsx', 'Региональные группы (маш)'),
('1009', 'Список уполномоченных представителей по финансовым вопросам кандидата&<text1>', NULL, 'Список уполномоченных представителей кандидата по финансовым вопросам (машиночитаемый)'),
('1010', 'Список лиц (объект данных 29)', NULL, 'Список лиц, объект 29 (машиночитаемый)'),
('1011', 'Список доверенных лиц кандидата <text1>&<text2>', NULL, 'Список доверенных лиц кандидата (машиночитаемый)'),
('1012', 'Список лиц (объект данных 137)', NULL, 'Список лиц, объект 137 (машиночитаемый)'),
('1013', 'Список лиц (объект данных 245)', NULL, 'Список лиц, объект 245 (машиночитаемый)'),
('1014', 'Сведения о доходах и имуществе', 'IncPropInfo.xlsx', 'Доходы и имущество'),
('1015', 'Сведения о доходах и имуществе', 'IncPropInfo.xlsx', 'Доходы и имущество'),
('1016', 'Сведения о доходах за несколько лет и об имуществе', 'IncPropInfoYears.xlsx', 'Доходы и имущество');

-- Program settings
INSERT INTO KD_CONFIG (DISTRMODE) VALUES ('1');
