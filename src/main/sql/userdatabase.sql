-- Tables of res/raw/userdatabase.db (built with: sqlite3 userdatabase.db < userdatabase.sql), empty until the user adds rows.
PRAGMA user_version = 1;
CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, uid TEXT, u1 TEXT, lat REAL, longt REAL, addr TEXT, c INTEGER, createTime INTEGER);
CREATE TABLE SearchLog (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, tern TEXT, recent INTEGER);
