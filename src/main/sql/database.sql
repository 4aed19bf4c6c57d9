-- Lookup tables of res/raw/database.db (built with: sqlite3 database.db < database.sql).
-- county/town feed the position picker; a "picker" form field cascades over the same tables.
PRAGMA user_version = 1;
CREATE TABLE county (_id INTEGER PRIMARY KEY, name TEXT, origarea INTEGER, lat REAL, longt REAL, display INTEGER);
CREATE TABLE town (_id INTEGER PRIMARY KEY, name TEXT, origarea INTEGER, lat REAL, longt REAL);
CREATE TABLE county_en (_id INTEGER PRIMARY KEY, name TEXT, origarea INTEGER, lat REAL, longt REAL, display INTEGER);
CREATE TABLE town_en (_id INTEGER PRIMARY KEY, name TEXT, origarea INTEGER, lat REAL, longt REAL);
INSERT INTO county VALUES (1, '臺北市', 63, 25.0375, 121.5637, 1), (2, '新北市', 65, 25.0120, 121.4657, 2), (3, '臺中市', 66, 24.1477, 120.6736, 3), (4, '花蓮縣', 15, 23.9872, 121.6015, 4);
INSERT INTO town VALUES (101, '中正區', 63, 25.0324, 121.5199), (102, '大安區', 63, 25.0264, 121.5435), (103, '信義區', 63, 25.0330, 121.5654),
 (201, '板橋區', 65, 25.0143, 121.4672), (202, '淡水區', 65, 25.1696, 121.4410), (301, '西屯區', 66, 24.1838, 120.6232), (302, '北區', 66, 24.1571, 120.6821);
INSERT INTO county_en VALUES (1, 'Taipei City', 63, 25.0375, 121.5637, 1), (2, 'New Taipei City', 65, 25.0120, 121.4657, 2), (3, 'Taichung City', 66, 24.1477, 120.6736, 3), (4, 'Hualien County', 15, 23.9872, 121.6015, 4);
INSERT INTO town_en VALUES (101, 'Zhongzheng', 63, 25.0324, 121.5199), (102, 'Da''an', 63, 25.0264, 121.5435), (103, 'Xinyi', 63, 25.0330, 121.5654),
 (201, 'Banqiao', 65, 25.0143, 121.4672), (202, 'Tamsui', 65, 25.1696, 121.4410), (301, 'Xitun', 66, 24.1838, 120.6232), (302, 'North', 66, 24.1571, 120.6821);
