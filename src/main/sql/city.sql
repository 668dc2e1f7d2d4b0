-- Tables of a city database "<CityID>.db"; build-data.sh runs this before each city's <id>.sql.
-- Tag: comma-separated ids of the shop's (second-level) categories.
-- Text columns are never NULL ('' when empty).

CREATE TABLE PublicContact (ShopID INTEGER, Name TEXT, Ranking INTEGER, Tag TEXT, latitude REAL, longitude REAL, address TEXT, DistrictID INTEGER);
CREATE TABLE TelNumbers (TelNumberID INTEGER, ShopID INTEGER, NumberType TEXT, CountryCode TEXT, AreaCode TEXT, TelNumber TEXT, ExtNumber TEXT, TelDesc TEXT, Verified INTEGER, Highlighted INTEGER);
CREATE TABLE Category (CategoryID INTEGER, Name TEXT, ParentID INTEGER, OrderID INTEGER);
CREATE TABLE District (CityID INTEGER, Districtid INTEGER, Districtname TEXT, Orderid INTEGER);
CREATE TABLE Offset (latitude REAL, longitude REAL, offsetlat REAL, offsetlng REAL);
