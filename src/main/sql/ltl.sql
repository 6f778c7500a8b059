-- The offline data TransitDatabase reads, built into assets/ltl.dat by the build (sqlite3).
-- A small set of London Underground lines and stations. Schema version 7 as TransitDatabase expects.

CREATE TABLE lines (id INTEGER PRIMARY KEY, name TEXT, lineCode TEXT, lineCode3Chars TEXT, color TEXT, numberOfCars INTEGER);
CREATE TABLE stations (id INTEGER PRIMARY KEY, stationCode TEXT, name TEXT, carPark INTEGER, cashMachines INTEGER, toilets INTEGER, waitingRoom INTEGER, latitude REAL, longitude REAL);
CREATE TABLE linesInStation (stationID INTEGER, lineID INTEGER);
CREATE TABLE zonesInStation (stationID INTEGER, zone TEXT);
CREATE TABLE bestCarriage (bestID INTEGER PRIMARY KEY, lineID INTEGER, stationID INTEGER, exitToLine INTEGER, direction TEXT, carriageNumber INTEGER);
CREATE TABLE firstLastTube (id INTEGER PRIMARY KEY, stationID INTEGER, lineID INTEGER, toStation INTEGER, time TEXT, lastTrain INTEGER, days INTEGER);
CREATE INDEX linesInStationByStation ON linesInStation (stationID);
CREATE INDEX zonesInStationByStation ON zonesInStation (stationID);
CREATE INDEX firstLastTubeByStation ON firstLastTube (stationID, lineID);

-- Colours are six hex digits without '#'.
INSERT INTO lines VALUES (1, 'Bakerloo', 'B', 'BAK', 'B36305', 7);
INSERT INTO lines VALUES (2, 'Central', 'C', 'CEN', 'E32017', 8);
INSERT INTO lines VALUES (3, 'District', 'D', 'DIS', '00782A', 7);
INSERT INTO lines VALUES (4, 'Hammersmith & City', 'H', 'HAM', 'F3A9BB', 7);
INSERT INTO lines VALUES (5, 'Jubilee', 'J', 'JUB', 'A0A5A9', 7);
INSERT INTO lines VALUES (6, 'Metropolitan', 'M', 'MET', '9B0056', 8);
INSERT INTO lines VALUES (7, 'Circle', 'H', 'CIR', 'FFD300', 7);
INSERT INTO lines VALUES (8, 'Northern', 'N', 'NOR', '000000', 6);
INSERT INTO lines VALUES (9, 'Piccadilly', 'P', 'PIC', '003688', 6);
INSERT INTO lines VALUES (10, 'Victoria', 'V', 'VIC', '0098D4', 8);
INSERT INTO lines VALUES (11, 'Waterloo & City', 'W', 'WAC', '95CDBA', 4);

-- id, code, name, carPark, cashMachines, toilets, waitingRoom, latitude, longitude
INSERT INTO stations VALUES (1, 'ALD', 'Aldgate', 0, 1, 0, 0, 51.514342, -0.075627);
INSERT INTO stations VALUES (2, 'AMR', 'Amersham', 1, 1, 1, 1, 51.674206, -0.607362);
INSERT INTO stations VALUES (3, 'BST', 'Baker Street', 0, 2, 1, 0, 51.522883, -0.157130);
INSERT INTO stations VALUES (4, 'BNK', 'Bank', 0, 3, 0, 0, 51.513347, -0.089094);
INSERT INTO stations VALUES (5, 'BKG', 'Barking', 1, 2, 1, 1, 51.539584, 0.081124);
INSERT INTO stations VALUES (6, 'BDS', 'Bond Street', 0, 2, 0, 0, 51.514304, -0.149723);
INSERT INTO stations VALUES (7, 'BRX', 'Brixton', 0, 2, 0, 0, 51.462618, -0.114888);
INSERT INTO stations VALUES (8, 'CTN', 'Camden Town', 0, 1, 0, 0, 51.539292, -0.142740);
INSERT INTO stations VALUES (9, 'CWF', 'Canary Wharf', 0, 4, 1, 0, 51.503588, -0.018673);
INSERT INTO stations VALUES (10, 'CFS', 'Cockfosters', 1, 1, 1, 1, 51.651654, -0.149690);
INSERT INTO stations VALUES (11, 'EBY', 'Ealing Broadway', 1, 2, 1, 1, 51.515017, -0.301457);
INSERT INTO stations VALUES (12, 'ECT', 'Earl''s Court', 0, 1, 0, 0, 51.492063, -0.193378);
INSERT INTO stations VALUES (13, 'ERD', 'Edgware Road', 0, 1, 0, 0, 51.520250, -0.167857);
INSERT INTO stations VALUES (14, 'ELE', 'Elephant & Castle', 0, 2, 0, 0, 51.494536, -0.100606);
INSERT INTO stations VALUES (15, 'EMB', 'Embankment', 0, 1, 0, 0, 51.507058, -0.122666);
INSERT INTO stations VALUES (16, 'EPP', 'Epping', 1, 1, 1, 1, 51.693680, 0.113767);
INSERT INTO stations VALUES (17, 'EUS', 'Euston', 0, 2, 1, 1, 51.528055, -0.133417);
INSERT INTO stations VALUES (18, 'GPK', 'Green Park', 0, 2, 0, 0, 51.506947, -0.142787);
INSERT INTO stations VALUES (19, 'HMS', 'Hammersmith', 0, 2, 0, 0, 51.493535, -0.225013);
INSERT INTO stations VALUES (20, 'HAW', 'Harrow & Wealdstone', 1, 1, 1, 1, 51.592268, -0.334389);
INSERT INTO stations VALUES (21, 'HRC', 'Heathrow Terminals 2 & 3', 1, 4, 1, 1, 51.471295, -0.452402);
INSERT INTO stations VALUES (22, 'HBT', 'High Barnet', 1, 1, 0, 1, 51.650541, -0.194298);
INSERT INTO stations VALUES (23, 'HOL', 'Holborn', 0, 1, 0, 0, 51.517580, -0.120475);
INSERT INTO stations VALUES (24, 'KXX', 'King''s Cross St. Pancras', 0, 4, 1, 0, 51.530312, -0.123874);
INSERT INTO stations VALUES (25, 'LSQ', 'Leicester Square', 0, 1, 0, 0, 51.511386, -0.128426);
INSERT INTO stations VALUES (26, 'LST', 'Liverpool Street', 0, 3, 1, 1, 51.517372, -0.083182);
INSERT INTO stations VALUES (27, 'MOR', 'Morden', 1, 1, 1, 0, 51.402142, -0.194839);
INSERT INTO stations VALUES (28, 'OXC', 'Oxford Circus', 0, 2, 0, 0, 51.515224, -0.141903);
INSERT INTO stations VALUES (29, 'PAD', 'Paddington', 1, 3, 1, 1, 51.516581, -0.175689);
INSERT INTO stations VALUES (30, 'PIC', 'Piccadilly Circus', 0, 2, 0, 0, 51.510098, -0.133947);
INSERT INTO stations VALUES (31, 'STA', 'Stanmore', 1, 1, 0, 1, 51.619839, -0.303266);
INSERT INTO stations VALUES (32, 'SFD', 'Stratford', 1, 4, 1, 1, 51.541806, -0.003458);
INSERT INTO stations VALUES (33, 'TCR', 'Tottenham Court Road', 0, 1, 0, 0, 51.516426, -0.130410);
INSERT INTO stations VALUES (34, 'UPM', 'Upminster', 1, 1, 1, 1, 51.559018, 0.250884);
INSERT INTO stations VALUES (35, 'VIC', 'Victoria', 0, 3, 1, 1, 51.496359, -0.143102);
INSERT INTO stations VALUES (36, 'WWL', 'Walthamstow Central', 1, 1, 1, 0, 51.582965, -0.019885);
INSERT INTO stations VALUES (37, 'WLO', 'Waterloo', 0, 3, 1, 1, 51.503299, -0.114780);
INSERT INTO stations VALUES (38, 'WPK', 'Wembley Park', 1, 1, 1, 0, 51.563198, -0.279262);
INSERT INTO stations VALUES (39, 'WMS', 'Westminster', 0, 1, 0, 0, 51.501402, -0.125002);
INSERT INTO stations VALUES (40, 'WRP', 'West Ruislip', 1, 1, 0, 1, 51.569688, -0.437886);

INSERT INTO linesInStation VALUES (1, 6), (1, 7);
INSERT INTO linesInStation VALUES (2, 6);
INSERT INTO linesInStation VALUES (3, 1), (3, 4), (3, 7), (3, 5), (3, 6);
INSERT INTO linesInStation VALUES (4, 2), (4, 8), (4, 11);
INSERT INTO linesInStation VALUES (5, 3), (5, 4);
INSERT INTO linesInStation VALUES (6, 2), (6, 5);
INSERT INTO linesInStation VALUES (7, 10);
INSERT INTO linesInStation VALUES (8, 8);
INSERT INTO linesInStation VALUES (9, 5);
INSERT INTO linesInStation VALUES (10, 9);
INSERT INTO linesInStation VALUES (11, 2), (11, 3);
INSERT INTO linesInStation VALUES (12, 3), (12, 9);
INSERT INTO linesInStation VALUES (13, 7), (13, 3), (13, 4);
INSERT INTO linesInStation VALUES (14, 1), (14, 8);
INSERT INTO linesInStation VALUES (15, 1), (15, 7), (15, 3), (15, 8);
INSERT INTO linesInStation VALUES (16, 2);
INSERT INTO linesInStation VALUES (17, 8), (17, 10);
INSERT INTO linesInStation VALUES (18, 5), (18, 9), (18, 10);
INSERT INTO linesInStation VALUES (19, 7), (19, 4);
INSERT INTO linesInStation VALUES (20, 1);
INSERT INTO linesInStation VALUES (21, 9);
INSERT INTO linesInStation VALUES (22, 8);
INSERT INTO linesInStation VALUES (23, 2), (23, 9);
INSERT INTO linesInStation VALUES (24, 7), (24, 4), (24, 6), (24, 8), (24, 9), (24, 10);
INSERT INTO linesInStation VALUES (25, 8), (25, 9);
INSERT INTO linesInStation VALUES (26, 2), (26, 7), (26, 4), (26, 6);
INSERT INTO linesInStation VALUES (27, 8);
INSERT INTO linesInStation VALUES (28, 1), (28, 2), (28, 10);
INSERT INTO linesInStation VALUES (29, 1), (29, 7), (29, 3), (29, 4);
INSERT INTO linesInStation VALUES (30, 1), (30, 9);
INSERT INTO linesInStation VALUES (31, 5);
INSERT INTO linesInStation VALUES (32, 2), (32, 5);
INSERT INTO linesInStation VALUES (33, 2), (33, 8);
INSERT INTO linesInStation VALUES (34, 3);
INSERT INTO linesInStation VALUES (35, 7), (35, 3), (35, 10);
INSERT INTO linesInStation VALUES (36, 10);
INSERT INTO linesInStation VALUES (37, 1), (37, 5), (37, 8), (37, 11);
INSERT INTO linesInStation VALUES (38, 5), (38, 6);
INSERT INTO linesInStation VALUES (39, 7), (39, 3), (39, 5);
INSERT INTO linesInStation VALUES (40, 2);

INSERT INTO zonesInStation SELECT id, '1' FROM stations WHERE stationCode IN
    ('ALD', 'BST', 'BNK', 'BDS', 'ECT', 'ERD', 'ELE', 'EMB', 'EUS', 'GPK', 'HOL', 'KXX', 'LSQ',
     'LST', 'OXC', 'PAD', 'PIC', 'TCR', 'VIC', 'WLO', 'WMS');
INSERT INTO zonesInStation SELECT id, '2' FROM stations WHERE stationCode IN
    ('BRX', 'CTN', 'CWF', 'ECT', 'ELE', 'HMS', 'SFD');
INSERT INTO zonesInStation SELECT id, '3' FROM stations WHERE stationCode IN ('EBY', 'SFD', 'WWL');
INSERT INTO zonesInStation SELECT id, '4' FROM stations WHERE stationCode IN ('BKG', 'MOR', 'WPK');
INSERT INTO zonesInStation SELECT id, '5' FROM stations WHERE stationCode IN ('CFS', 'HAW', 'HBT', 'STA');
INSERT INTO zonesInStation SELECT id, '6' FROM stations WHERE stationCode IN ('EPP', 'HRC', 'UPM', 'WRP');
INSERT INTO zonesInStation SELECT id, '9' FROM stations WHERE stationCode IN ('AMR');

-- bestID, lineID, stationID, exitToLine (0 = the way out, else the line changed to), direction, carriageNumber
INSERT INTO bestCarriage VALUES (1, 10, 28, 0, 'Northbound', 3);
INSERT INTO bestCarriage VALUES (2, 10, 28, 0, 'Southbound', 6);
INSERT INTO bestCarriage VALUES (3, 10, 28, 2, 'Southbound', 5);
INSERT INTO bestCarriage VALUES (4, 2, 4, 8, 'Eastbound', 6);
INSERT INTO bestCarriage VALUES (5, 2, 4, 0, 'Westbound', 2);
INSERT INTO bestCarriage VALUES (6, 9, 24, 0, 'Westbound', 5);
INSERT INTO bestCarriage VALUES (7, 9, 24, 10, 'Eastbound', 2);
INSERT INTO bestCarriage VALUES (8, 5, 18, 10, 'Southbound', 7);
INSERT INTO bestCarriage VALUES (9, 5, 18, 0, 'Northbound', 1);
INSERT INTO bestCarriage VALUES (10, 8, 37, 0, 'Southbound', 1);
INSERT INTO bestCarriage VALUES (11, 1, 3, 5, 'Northbound', 4);
INSERT INTO bestCarriage VALUES (12, 3, 35, 10, 'Eastbound', 5);

-- First and last trains: each line's two termini with the weekday times of their first and last
-- trains; each station on the line gets them shifted by a few minutes, for days 1 (Monday) to 7. Saturday's first trains run 10 minutes later, Sunday's 90 minutes later and its last trains
-- 30 minutes earlier; the Waterloo & City does not run on Sundays.
CREATE TEMP TABLE termini (lineID INTEGER, toCode TEXT, firstTime TEXT, lastTime TEXT);
INSERT INTO termini VALUES
    (1, 'ELE', '05:28', '00:12'), (1, 'HAW', '05:35', '00:05'),
    (2, 'EPP', '05:30', '00:20'), (2, 'WRP', '05:22', '00:10'),
    (3, 'UPM', '05:20', '00:15'), (3, 'EBY', '05:26', '00:08'),
    (4, 'BKG', '05:05', '23:55'), (4, 'HMS', '05:12', '23:58'),
    (5, 'SFD', '05:25', '00:30'), (5, 'STA', '05:30', '00:25'),
    (6, 'ALD', '05:40', '23:50'), (6, 'AMR', '05:45', '23:45'),
    (7, 'HMS', '05:45', '23:40'), (7, 'ERD', '05:50', '23:48'),
    (8, 'MOR', '05:24', '00:28'), (8, 'HBT', '05:32', '00:18'),
    (9, 'CFS', '05:18', '00:22'), (9, 'HRC', '05:12', '00:16'),
    (10, 'BRX', '05:36', '00:35'), (10, 'WWL', '05:34', '00:30'),
    (11, 'BNK', '06:21', '00:27'), (11, 'WLO', '06:15', '00:30');
CREATE TEMP TABLE weekdays (day INTEGER, firstShift INTEGER, lastShift INTEGER);
INSERT INTO weekdays VALUES (1, 0, 0), (2, 0, 0), (3, 0, 0), (4, 0, 0), (5, 0, 0), (6, 10, 0), (7, 90, -30);

INSERT INTO firstLastTube (stationID, lineID, toStation, time, lastTrain, days)
SELECT l.stationID, l.lineID, s.id,
       strftime('%H:%M', t.firstTime, printf('%+d minutes', w.firstShift + (l.stationID * 7) % 23)),
       0, w.day
  FROM linesInStation l JOIN termini t ON t.lineID = l.lineID JOIN stations s ON s.stationCode = t.toCode
  JOIN weekdays w
 WHERE s.id <> l.stationID AND NOT (l.lineID = 11 AND w.day = 7);

INSERT INTO firstLastTube (stationID, lineID, toStation, time, lastTrain, days)
SELECT l.stationID, l.lineID, s.id,
       strftime('%H:%M', t.lastTime, printf('%+d minutes', w.lastShift + (l.stationID * 7) % 23)),
       1, w.day
  FROM linesInStation l JOIN termini t ON t.lineID = l.lineID JOIN stations s ON s.stationCode = t.toCode
  JOIN weekdays w
 WHERE s.id <> l.stationID AND NOT (l.lineID = 11 AND w.day = 7);

PRAGMA user_version = 7;
