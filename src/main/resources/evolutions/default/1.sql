-- Materiel schema

# --- !Ups

-- ===== core: materiel types, setting rules, users, campaigns, piezometer events =====

CREATE TABLE mat_types (
    categorie VARCHAR(100) NOT NULL,
    code INTEGER NOT NULL,
    libelle VARCHAR(255) NOT NULL,
    PRIMARY KEY (categorie, code)
);

CREATE TABLE mat_regles (
    id SERIAL PRIMARY KEY,
    typemateriel INTEGER NOT NULL,
    regle VARCHAR(255) NOT NULL,
    valeur VARCHAR(255),
    loginmaj VARCHAR(100)
);

CREATE TABLE utilisateurs (
    login VARCHAR(100) PRIMARY KEY,
    admin VARCHAR(1),
    contributeur DOUBLE PRECISION
);

CREATE TABLE utilisateurs_habilitations (
    login VARCHAR(100) NOT NULL REFERENCES utilisateurs(login),
    habilitation VARCHAR(100) NOT NULL,
    PRIMARY KEY (login, habilitation)
);

CREATE TABLE campagnes_stations (
    idcampagne INTEGER NOT NULL,
    idstation INTEGER NOT NULL,
    PRIMARY KEY (idcampagne, idstation)
);

CREATE TABLE piezometres_evenements (
    id SERIAL PRIMARY KEY,
    idpiezo INTEGER NOT NULL,
    numero DOUBLE PRECISION,
    dateevenement TIMESTAMP NOT NULL,
    volt DOUBLE PRECISION,
    ns DOUBLE PRECISION,
    nc DOUBLE PRECISION,
    commentaire TEXT,
    chgtpiles BOOLEAN,
    graph BOOLEAN,
    exportbanque BOOLEAN,
    typeevenement VARCHAR(10),
    probleme INTEGER,
    solution INTEGER,
    heureevenement TIMESTAMP,
    razstation BOOLEAN,
    valeurcalee DOUBLE PRECISION,
    temperaturesonde DOUBLE PRECISION,
    temperaturecentrale DOUBLE PRECISION,
    codecontact INTEGER,
    datecloture TIMESTAMP,
    codecampagne INTEGER,
    datemaj TIMESTAMP,
    loginmaj VARCHAR(100),
    datedebut TIMESTAMP,
    datefin TIMESTAMP,
    parametres BOOLEAN,
    telechargement BOOLEAN,
    majalimtransmission BOOLEAN,
    testtransmission BOOLEAN,
    majcalibration BOOLEAN,
    majalimcapteur BOOLEAN,
    dateremplacementalimtransmission TIMESTAMP,
    tensioncapteur DOUBLE PRECISION,
    dateremplacementalimcapteur TIMESTAMP,
    remplacementdessicant BOOLEAN,
    remplacementjoints BOOLEAN,
    majfirmware BOOLEAN,
    commentaireoperateur TEXT,
    jobexecutionid BIGINT
);

CREATE TABLE contacts (
    id SERIAL PRIMARY KEY,
    nom VARCHAR(255),
    adresse VARCHAR(255),
    codepostal VARCHAR(10),
    telephone VARCHAR(50),
    portable VARCHAR(50),
    email VARCHAR(255)
);

-- ===== core: the materiels of each kind and their situations =====
-- Every situations table has the shape of mat_equipements_situations: the materiel, the site
-- (codesite, typesite: 1 piezometer, 2 pluviometer, 3 qualitometer, 4 hydrological station,
-- 5 production, 6 distribution, 7 installation), the state, the dates and the event.

CREATE TABLE mat_centrales (
    id SERIAL PRIMARY KEY,
    idtype INTEGER,
    numserie VARCHAR(100),
    idfournisseur INTEGER,
    gestionnaire INTEGER,
    commentaire TEXT,
    dateachat TIMESTAMP,
    jobexecutionid BIGINT
);

CREATE TABLE mat_capteurs (LIKE mat_centrales INCLUDING ALL);
CREATE TABLE mat_alimentations (LIKE mat_centrales INCLUDING ALL);
CREATE TABLE mat_telecoms (LIKE mat_centrales INCLUDING ALL);

CREATE TABLE mat_cartes_sim (
    id SERIAL PRIMARY KEY,
    identifiant VARCHAR(100),
    commentaire TEXT,
    idtypecartesim INTEGER,
    dateactivation TIMESTAMP,
    datedesactivation TIMESTAMP,
    explicationdesactivation TEXT,
    telephone VARCHAR(50),
    fournisseur INTEGER,
    datemaj TIMESTAMP,
    loginmaj VARCHAR(100),
    loginreferent VARCHAR(100),
    gestionnaire INTEGER,
    dateachat TIMESTAMP,
    idreseau INTEGER,
    jobexecutionid BIGINT
);

CREATE TABLE mat_abonnements (
    id SERIAL PRIMARY KEY,
    idgestionnaire INTEGER,
    idreseau INTEGER,
    numligne VARCHAR(50),
    numchemin VARCHAR(100),
    codeoperateur INTEGER,
    typeabonnement INTEGER,
    dateouverture TIMESTAMP,
    datefermeture TIMESTAMP,
    commentaire TEXT,
    jobexecutionid BIGINT,
    datemaj TIMESTAMP,
    loginmaj VARCHAR(100)
);

CREATE TABLE mat_equipements (
    id SERIAL PRIMARY KEY,
    idtype INTEGER,
    centraleintegree BOOLEAN,
    capteurintegre BOOLEAN,
    telecomintegre BOOLEAN,
    alimentationintegree BOOLEAN,
    diversintegre BOOLEAN,
    commentaire TEXT,
    dateachat TIMESTAMP,
    dureegarantie INTEGER,
    datefabrication TIMESTAMP,
    idfournisseur INTEGER,
    numserie VARCHAR(100),
    gestionnaire INTEGER,
    datemaj TIMESTAMP,
    loginmaj VARCHAR(100),
    simintegree BOOLEAN,
    reference VARCHAR(100),
    dureeapprovisionnement INTEGER,
    idfabricant INTEGER,
    idreseau INTEGER,
    jobexecutionid BIGINT
);

-- The materiels integrated in an equipment: typemateriel is the kind's label (MaterielUtils).
CREATE TABLE mat_equipements_details (
    idequipement INTEGER NOT NULL,
    typemateriel VARCHAR(20) NOT NULL,
    idmateriel INTEGER NOT NULL,
    jobexecutionid BIGINT
);

CREATE TABLE mat_divers (
    id SERIAL PRIMARY KEY,
    nom VARCHAR(255),
    numserie VARCHAR(100),
    idtype INTEGER,
    idfournisseur INTEGER,
    gestionnaire INTEGER,
    reference VARCHAR(100),
    commentaire TEXT,
    datemaj TIMESTAMP,
    loginmaj VARCHAR(100),
    jobexecutionid BIGINT
);

CREATE TABLE mat_equipements_situations (
    id SERIAL PRIMARY KEY,
    idequipement INTEGER NOT NULL,
    codesite INTEGER,
    typesite INTEGER,
    libellesite VARCHAR(255),
    codeetat INTEGER,
    commentaire TEXT,
    datedebut TIMESTAMP,
    datefin TIMESTAMP,
    idcontact INTEGER,
    codeevenement INTEGER,
    jobexecutionid INTEGER,
    loginmaj VARCHAR(100)
);

CREATE TABLE mat_centrales_situations (LIKE mat_equipements_situations INCLUDING ALL);
ALTER TABLE mat_centrales_situations RENAME COLUMN idequipement TO idcentrale;
CREATE TABLE mat_capteurs_situations (LIKE mat_equipements_situations INCLUDING ALL);
ALTER TABLE mat_capteurs_situations RENAME COLUMN idequipement TO idcapteur;
CREATE TABLE mat_alimentations_situations (LIKE mat_equipements_situations INCLUDING ALL);
ALTER TABLE mat_alimentations_situations RENAME COLUMN idequipement TO idalimentation;
CREATE TABLE mat_telecoms_situations (LIKE mat_equipements_situations INCLUDING ALL);
ALTER TABLE mat_telecoms_situations RENAME COLUMN idequipement TO idtelecom;
CREATE TABLE mat_divers_situations (LIKE mat_equipements_situations INCLUDING ALL);
ALTER TABLE mat_divers_situations RENAME COLUMN idequipement TO iddivers;
ALTER TABLE mat_divers_situations ALTER COLUMN iddivers DROP NOT NULL;
-- SIM and line situations also carry the programmed dates.
CREATE TABLE mat_cartes_sim_situations (LIKE mat_equipements_situations INCLUDING ALL);
ALTER TABLE mat_cartes_sim_situations RENAME COLUMN idequipement TO idcartesim;
ALTER TABLE mat_cartes_sim_situations ADD COLUMN datedebutprogrammee TIMESTAMP, ADD COLUMN datefinprogrammee TIMESTAMP;
CREATE TABLE mat_abonnements_situations (LIKE mat_cartes_sim_situations INCLUDING ALL);
ALTER TABLE mat_abonnements_situations RENAME COLUMN idcartesim TO idabonnement;

CREATE TABLE mat_equipements_photos (
    idphoto INTEGER PRIMARY KEY,
    idequipement INTEGER NOT NULL,
    emplacement VARCHAR(255) NOT NULL,
    commentaire TEXT
);

-- ===== equipment: CMS survey answers =====

-- The answers of the CMS surveys, one per survey, question and contact.
CREATE TABLE cms_enquetes_reponses (
    idenquete INTEGER NOT NULL,
    idquestion INTEGER NOT NULL,
    idcontact INTEGER NOT NULL,
    reponse TEXT,
    PRIMARY KEY (idenquete, idquestion, idcontact)
);

-- ===== various materiel types =====

-- The types of various materiel. nature is the kind of the materiels of the type: 1 pump, 2 counter,
-- null any other. An exploitation is a site of type 8 in mat_divers_situations (codesite its id).
CREATE TABLE mat_divers_types (
    id SERIAL PRIMARY KEY,
    nom VARCHAR(255),
    idfournisseur INTEGER,
    commentaire TEXT,
    datefin TIMESTAMP,
    loginmaj VARCHAR(100),
    nature INTEGER
);

-- ===== spreadsheet import checks: job log, piezometers, contributors, referentials, materiel types, central channels =====

-- The job execution log (JobLogUtil): niveau is INFO, WARNING or ERROR, feuille the sheet ("" when none).
CREATE TABLE jobs_journaux (
    id SERIAL PRIMARY KEY,
    jobexecutionid BIGINT NOT NULL,
    niveau VARCHAR(10) NOT NULL,
    message TEXT,
    feuille VARCHAR(100),
    datelog TIMESTAMP NOT NULL
);

-- Piezometers: found by BSS code (codebss) or by code, the one an import gives.
CREATE TABLE piezometres (
    id SERIAL PRIMARY KEY,
    code VARCHAR(100),
    codebss VARCHAR(100),
    nom VARCHAR(255),
    nature VARCHAR(100),
    codecommune VARCHAR(100),
    droitentree DOUBLE PRECISION,
    localisation TEXT,
    adresse TEXT,
    idcontact INTEGER,
    datecreation TIMESTAMP,
    datemaj TIMESTAMP,
    loginmaj VARCHAR(100),
    jobexecutionid INTEGER
);

-- Contributors (ContributorSandre). insertwithContact also fills the core contacts table.
CREATE TABLE intervenants (
    id SERIAL PRIMARY KEY,
    nom VARCHAR(255),
    siret VARCHAR(50),
    codesandre VARCHAR(100),
    datecreation TIMESTAMP,
    datefermeture TIMESTAMP,
    mnemonique VARCHAR(100),
    auteur VARCHAR(100),
    statut INTEGER,
    numerovoie VARCHAR(50),
    complementvoie VARCHAR(255),
    rue VARCHAR(255),
    lieudit VARCHAR(255),
    ville VARCHAR(255),
    codepays VARCHAR(10),
    commentaire TEXT,
    siteweb VARCHAR(255),
    email VARCHAR(255),
    telephone VARCHAR(50),
    portable VARCHAR(50),
    fax VARCHAR(50),
    telephone2 VARCHAR(50),
    codecommune VARCHAR(10),
    typestructure INTEGER,
    autrereference VARCHAR(100),
    codepostal VARCHAR(10),
    gestionnaire INTEGER,
    raisonsociale VARCHAR(255),
    titre VARCHAR(100),
    jobexecutionid BIGINT,
    loginmaj VARCHAR(100),
    datemaj TIMESTAMP
);

-- Cities, that ContributorsDao.existMyCommune looks up by name and postal code.
CREATE TABLE communes (
    code VARCHAR(10) PRIMARY KEY,
    nom VARCHAR(255) NOT NULL,
    codepostal VARCHAR(10)
);

-- Sandre codes: the lists (champ, e.g. ACCESSIBILITES.TYPE_CONDITION) and their numbered labels.
CREATE TABLE codes_sandre (
    champ VARCHAR(100) NOT NULL,
    code INTEGER NOT NULL,
    nom VARCHAR(255) NOT NULL,
    mnemonique VARCHAR(100),
    datecreation TIMESTAMP,
    statut VARCHAR(50),
    auteur VARCHAR(100),
    commentaire TEXT,
    reference VARCHAR(100),
    codeparent INTEGER,
    datesandre TIMESTAMP,
    jobexecutionid BIGINT,
    loginmaj VARCHAR(100),
    datemaj TIMESTAMP,
    PRIMARY KEY (champ, code)
);

CREATE TABLE reseaux (
    code SERIAL PRIMARY KEY,
    nom VARCHAR(255) NOT NULL,
    mnemonique VARCHAR(100),
    finalite VARCHAR(255),
    dce BOOLEAN,
    commentaire TEXT,
    codesandre VARCHAR(100),
    aediter BOOLEAN,
    administrateur INTEGER,
    jobexecutionid BIGINT,
    loginmaj VARCHAR(100),
    datemaj TIMESTAMP
);

-- The network links of a station (typestation: PIEZOMETRY, ...).
CREATE TABLE stations_reseaux (
    typestation VARCHAR(20) NOT NULL,
    idstation INTEGER NOT NULL,
    idreseau INTEGER,
    datedebut TIMESTAMP,
    datefin TIMESTAMP
);

-- The types of modems, centrals, power supplies and sensors: a name and its provider (fournisseur).
CREATE TABLE mat_telecoms_types (
    id SERIAL PRIMARY KEY,
    nom VARCHAR(255) NOT NULL,
    fournisseur INTEGER,
    loginmaj VARCHAR(100)
);
CREATE TABLE mat_centrales_types (LIKE mat_telecoms_types INCLUDING ALL);
CREATE TABLE mat_alimentations_types (LIKE mat_telecoms_types INCLUDING ALL);
CREATE TABLE mat_capteurs_types (LIKE mat_telecoms_types INCLUDING ALL);

CREATE TABLE mat_cartes_sim_types (
    id SERIAL PRIMARY KEY,
    nom VARCHAR(255) NOT NULL,
    fournisseur INTEGER,
    commentaire TEXT,
    datemaj TIMESTAMP,
    loginmaj VARCHAR(100),
    code VARCHAR(100),
    fabricant INTEGER,
    reference VARCHAR(100),
    jobexecutionid BIGINT
);

-- The channel types (voie) of a central type, and the channels of a central.
CREATE TABLE mat_centrales_voies_types (
    id SERIAL PRIMARY KEY,
    voie VARCHAR(255) NOT NULL,
    idtypecentrale INTEGER NOT NULL
);

CREATE TABLE mat_centrales_voies (
    id SERIAL PRIMARY KEY,
    idcentrale INTEGER NOT NULL,
    idvoie INTEGER,
    nom VARCHAR(255),
    affectation VARCHAR(255),
    commentaire TEXT,
    teletransmission BOOLEAN,
    periodicite INTEGER,
    registre VARCHAR(100),
    typedonnee VARCHAR(100),
    jobexecutionid BIGINT,
    loginmaj VARCHAR(100)
);

-- ===== spreadsheet import writes: equipment types, SIM lines, central ranges, station links, event actions =====

-- Equipment types (the LEX-EQUIPEMENT sheet): mat_equipements.idtype points here.
CREATE TABLE mat_equipements_types (
    id SERIAL PRIMARY KEY,
    nom VARCHAR(255),
    idfournisseur INTEGER,
    typetelecom INTEGER,
    loginmaj VARCHAR(100)
);

-- The SIM card on each subscription (line).
CREATE TABLE mat_cartes_sim_abonnements (
    idcartesim INTEGER NOT NULL,
    idabonnement INTEGER NOT NULL,
    dateactivation TIMESTAMP,
    datedesactivation TIMESTAMP,
    commentaire TEXT,
    jobexecutionid BIGINT,
    datemaj TIMESTAMP,
    loginmaj VARCHAR(100),
    gestionnaire INTEGER
);

-- The transmission ranges of a central (PARAMETRAGES sheet).
CREATE TABLE mat_centrales_range (
    idcentrale INTEGER NOT NULL,
    modetransmission INTEGER
);

-- Station links: contributors by station type ("PIEZOMETRY"), the work's depth, temperature references.
CREATE TABLE stations_intervenants (
    id SERIAL PRIMARY KEY,
    typestation VARCHAR(20) NOT NULL,
    idstation INTEGER NOT NULL,
    idintervenant BIGINT,
    datedebut TIMESTAMP,
    datefin TIMESTAMP,
    commentaire TEXT,
    typeintervenant INTEGER,
    referenceinterne VARCHAR(100)
);

CREATE TABLE stations_ouvrages (
    idstation INTEGER PRIMARY KEY,
    profondeur DOUBLE PRECISION
);

CREATE TABLE stations_temperatures_references (
    id SERIAL PRIMARY KEY,
    typestation VARCHAR(20) NOT NULL,
    idstation INTEGER NOT NULL,
    datedebut TIMESTAMP NOT NULL,
    datefin TIMESTAMP
);

-- The accessibilities of a piezometer, one by order.
CREATE TABLE piezometres_accessibilites (
    idpiezo INTEGER NOT NULL,
    ordre INTEGER NOT NULL,
    description TEXT,
    codecondition INTEGER,
    datedebut TIMESTAMP,
    datefin TIMESTAMP,
    idcontact INTEGER,
    PRIMARY KEY (idpiezo, ordre)
);

-- Event solutions, a referential found by rule code (TENSION_PILES_CAPTEUR, ...), and the actions of an event.
CREATE TABLE evenements_solutions (
    codesolution INTEGER PRIMARY KEY,
    regle VARCHAR(100)
);

CREATE TABLE evenements_actions (
    id SERIAL PRIMARY KEY,
    idobjet INTEGER NOT NULL,
    idevenement INTEGER,
    idtyperegle INTEGER,
    idetataction INTEGER,
    mesure DOUBLE PRECISION,
    profondeur DOUBLE PRECISION,
    jobexecutionid BIGINT,
    loginmaj VARCHAR(100),
    dateaction TIMESTAMP
);

-- ===== supervision parameters =====

CREATE TABLE parametres (
    parametre VARCHAR(100) PRIMARY KEY,
    valeur TEXT
);

# --- !Downs

-- ===== downs: core =====
DROP TABLE IF EXISTS mat_types, mat_regles, utilisateurs_habilitations, utilisateurs, campagnes_stations,
    piezometres_evenements, contacts, mat_centrales, mat_capteurs, mat_alimentations, mat_telecoms, mat_cartes_sim,
    mat_abonnements, mat_equipements, mat_equipements_details, mat_divers, mat_equipements_situations,
    mat_centrales_situations, mat_capteurs_situations, mat_alimentations_situations, mat_telecoms_situations,
    mat_divers_situations, mat_cartes_sim_situations, mat_abonnements_situations, mat_equipements_photos, parametres;

-- ===== downs: CMS survey answers =====
DROP TABLE IF EXISTS cms_enquetes_reponses;

-- ===== downs: various materiel types =====
DROP TABLE IF EXISTS mat_divers_types;

-- ===== downs: spreadsheet import checks =====
DROP TABLE IF EXISTS jobs_journaux, piezometres, intervenants, communes, codes_sandre, reseaux, stations_reseaux,
    mat_telecoms_types, mat_centrales_types, mat_alimentations_types, mat_capteurs_types, mat_cartes_sim_types,
    mat_centrales_voies_types, mat_centrales_voies;

-- ===== downs: spreadsheet import writes =====
DROP TABLE IF EXISTS mat_equipements_types, mat_cartes_sim_abonnements, mat_centrales_range, stations_intervenants,
    stations_ouvrages, stations_temperatures_references, piezometres_accessibilites, evenements_solutions, evenements_actions;
