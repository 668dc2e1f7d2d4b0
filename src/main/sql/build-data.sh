#!/bin/bash
# Builds the app's data from the SQL text next to this script (run by Maven in generate-sources):
#   <outdir>/db/ypdata, <outdir>/db/<id>.db   the SQLite files, made with sqlite3
#   <outdir>/assets/preload_data_0.zip        holds ypdata; the app unzips it into DB_PATH
#   <outdir>/server/                          the data server's folder (stubs/java/dataserver):
#       <id>.zip                holds <id>.db; the app downloads it to DB_PATH and unzips it there
#       detail/<shop id>.html   each shop's details page: name, address and numbers
#       cities.txt              one city a line: id|name|data version
#       citylist_version.txt    version of the city list (dict.php's cityversion)
#       app_version.txt         newest app version (chkupdate.php)
# Usage: bash src/main/sql/build-data.sh <outdir>
set -e
if [ -z "$1" ]; then
	echo "usage: $0 <outdir>" >&2
	exit 1
fi
sql=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
out=$(cd "$1" && pwd)

# id|name|data version of each city the server holds; each has its <id>.sql here, on top of
# the tables in city.sql
cities='1001|北京|20240301
1002|上海|20240301
1003|杭州|20240315'
citylist_version=1
app_version=1.1

rm -rf "$out/db" "$out/server" "$out/assets/preload_data_0.zip"
mkdir -p "$out/db" "$out/server/detail" "$out/assets"

sqlite3 -bail "$out/db/ypdata" < "$sql/ypdata.sql"
jar cfM "$out/assets/preload_data_0.zip" -C "$out/db" ypdata

echo "$cities" | while IFS='|' read -r id name version; do
	cat "$sql/city.sql" "$sql/$id.sql" | sqlite3 -bail "$out/db/$id.db"
	jar cfM "$out/server/$id.zip" -C "$out/db" "$id.db"
	sqlite3 "$out/db/$id.db" "SELECT p.ShopID, '<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>'
		|| p.Name || '</title></head><body><h1>' || p.Name || '</h1><p>' || p.address || '</p><ul>'
		|| IFNULL((SELECT group_concat('<li>' || t.TelDesc || ' '
			|| CASE WHEN t.AreaCode = '' THEN '' ELSE '0' || t.AreaCode || '-' END || t.TelNumber
			|| CASE WHEN t.ExtNumber = '' THEN '' ELSE ' 转 ' || t.ExtNumber END || '</li>', '')
			FROM TelNumbers t WHERE t.ShopID = p.ShopID), '') || '</ul></body></html>'
		FROM PublicContact p" | while IFS='|' read -r shop page; do
		echo "$page" > "$out/server/detail/$shop.html"
	done
done
echo "$cities" > "$out/server/cities.txt"
echo "$citylist_version" > "$out/server/citylist_version.txt"
echo "$app_version" > "$out/server/app_version.txt"
