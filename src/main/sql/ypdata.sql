-- The app's own database "ypdata", shipped zipped as the asset preload_data_0.zip.
-- City starts empty: its rows come from the data server's city list (dict.php).
-- DialingPlan: one plan per city of the data server (ID = city id) and a few more.
-- Patterns: X country code, Y area code, Z number. OrderID 10000 and above is not listed.

CREATE TABLE City (Selected INTEGER, CityID INTEGER, CityName TEXT, NumRecords INTEGER, LastUpdate TEXT, DataVersion TEXT);

CREATE TABLE DialingPlan (ID INTEGER, Name TEXT, OrderID INTEGER, DDD TEXT, IDD TEXT, CountryCode TEXT, Local TEXT, AreaCode TEXT);
INSERT INTO DialingPlan VALUES (1001, '北京', 1, '0YZ', '00XYZ', '86', 'Z', '10');
INSERT INTO DialingPlan VALUES (1002, '上海', 2, '0YZ', '00XYZ', '86', 'Z', '21');
INSERT INTO DialingPlan VALUES (1003, '杭州', 3, '0YZ', '00XYZ', '86', 'Z', '571');
INSERT INTO DialingPlan VALUES (2001, '香港', 4, 'Z', '001XYZ', '852', 'Z', '');
INSERT INTO DialingPlan VALUES (2002, '纽约', 5, '1YZ', '011XYZ', '1', 'Z', '212');
INSERT INTO DialingPlan VALUES (10000, '国际通用格式', 10000, '+XYZ', '+XYZ', '86', '+XYZ', '');

CREATE TABLE DialHistory (City INTEGER, DialType INTEGER, ShopID INTEGER, TelNumberID INTEGER, LastDial TEXT);
CREATE TABLE UsageData (DateTime TEXT, EventID TEXT, Data TEXT);
CREATE TABLE Favorites (City INTEGER, ShopID INTEGER, AddTime TEXT);
CREATE TABLE BrowseHistory (City INTEGER, ShopID INTEGER, LastView TEXT);
