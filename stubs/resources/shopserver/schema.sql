-- Schema of the stand-in for the shop's server (stubs/java/shopserver/ShopServer.java),
-- used for running and testing the app here. Loaded into a fresh in-memory H2 database.
-- Amounts are DECFLOAT so that typed values keep their decimals; dates are DATE (yyyy-MM-dd).

CREATE TABLE users (
    id_user  VARCHAR(50)  PRIMARY KEY,
    password VARCHAR(100) NOT NULL,
    nama     VARCHAR(100) NOT NULL,
    level    VARCHAR(20)  NOT NULL,
    lokasi   VARCHAR(50)  NOT NULL,
    prefix   VARCHAR(10)  NOT NULL
);

-- Stock master, one row per item and location. hbeli1/hjual1 are per kilo; 2..4 the 5, 10, 25 kg prices.
CREATE TABLE stock (
    bara    VARCHAR(50)  NOT NULL,
    lokasi  VARCHAR(50)  NOT NULL,
    nama    VARCHAR(200) NOT NULL,
    barcode VARCHAR(50)  NOT NULL,
    satuan  VARCHAR(10)  NOT NULL,
    hbeli1 DECFLOAT NOT NULL, hbeli2 DECFLOAT NOT NULL, hbeli3 DECFLOAT NOT NULL, hbeli4 DECFLOAT NOT NULL,
    hjual1 DECFLOAT NOT NULL, hjual2 DECFLOAT NOT NULL, hjual3 DECFLOAT NOT NULL, hjual4 DECFLOAT NOT NULL,
    id_user VARCHAR(50),
    PRIMARY KEY (bara, lokasi)
);

-- Lines of beli, jual and pakai: one line per nota.
CREATE TABLE item_line (
    trans      VARCHAR(10)  NOT NULL,
    nota       VARCHAR(30)  NOT NULL,
    tgl        DATE         NOT NULL,
    lokasi     VARCHAR(50)  NOT NULL,
    bara       VARCHAR(50)  NOT NULL,
    nama       VARCHAR(200) NOT NULL,
    satuan     VARCHAR(10)  NOT NULL,
    qty_asli   VARCHAR(30)  NOT NULL,
    harga_asli VARCHAR(30)  NOT NULL,
    qty        DECFLOAT     NOT NULL,
    kg         DECFLOAT     NOT NULL,
    bruto      DECFLOAT     NOT NULL,
    list_value DECFLOAT     NOT NULL,
    hbeli1     DECFLOAT     NOT NULL,
    remark     VARCHAR(500) NOT NULL,
    id_user    VARCHAR(50),
    PRIMARY KEY (trans, nota)
);

CREATE TABLE biaya (
    nota    VARCHAR(30)  PRIMARY KEY,
    tgl     DATE         NOT NULL,
    lokasi  VARCHAR(50)  NOT NULL,
    nominal DECFLOAT     NOT NULL,
    jenis   VARCHAR(10)  NOT NULL,
    remark  VARCHAR(500) NOT NULL,
    id_user VARCHAR(50)
);

CREATE TABLE setor (
    nota    VARCHAR(30)  PRIMARY KEY,
    tgl     DATE         NOT NULL,
    lokasi  VARCHAR(50)  NOT NULL,
    setor1  DECFLOAT     NOT NULL,
    setor2  DECFLOAT     NOT NULL,
    sisa    DECFLOAT     NOT NULL,
    remark  VARCHAR(500) NOT NULL,
    id_user VARCHAR(50)
);

-- Stock opname: is_so 1 once saved; from then on its rows' fisik - qty counts in the stock.
CREATE TABLE so_head (
    nota    VARCHAR(30) PRIMARY KEY,
    tgl     DATE        NOT NULL,
    lokasi  VARCHAR(50) NOT NULL,
    prefix  VARCHAR(10) NOT NULL,
    is_so   INT         NOT NULL,
    id_user VARCHAR(50)
);

CREATE TABLE so_row (
    nota  VARCHAR(30)  NOT NULL,
    bara  VARCHAR(50)  NOT NULL,
    nama  VARCHAR(200) NOT NULL,
    harga DECFLOAT     NOT NULL,
    qty   DECFLOAT     NOT NULL,
    fisik DECFLOAT     NOT NULL,
    PRIMARY KEY (nota, bara)
);
