-- Seed of the stand-in for the shop's server (stubs/java/shopserver/ShopServer.java),
-- used for running and testing the app here. It holds only the demo user;
-- stock and transactions come in through the app.

INSERT INTO users (id_user, password, nama, level, lokasi, prefix)
VALUES ('demo', 'demo123', 'Demo', 'admin', 'PUSAT', 'A');
