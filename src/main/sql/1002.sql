-- City database "1002.db" (上海), shipped by the data server as 1002.zip.
-- Made up names and numbers; the tables come from city.sql.

INSERT INTO Category VALUES (10, '餐饮美食', 0, 1);
INSERT INTO Category VALUES (20, '生活服务', 0, 2);
INSERT INTO Category VALUES (30, '交通出行', 0, 3);
INSERT INTO Category VALUES (40, '医疗健康', 0, 4);
INSERT INTO Category VALUES (90, '热线电话', 0, 5);
INSERT INTO Category VALUES (11, '快餐', 10, 1);
INSERT INTO Category VALUES (12, '火锅', 10, 2);
INSERT INTO Category VALUES (13, '咖啡茶饮', 10, 3);
INSERT INTO Category VALUES (21, '银行', 20, 1);
INSERT INTO Category VALUES (22, '快递物流', 20, 2);
INSERT INTO Category VALUES (31, '出租车', 30, 1);
INSERT INTO Category VALUES (41, '医院', 40, 1);
INSERT INTO Category VALUES (42, '药店', 40, 2);
INSERT INTO Category VALUES (91, '公共服务热线', 90, 1);

INSERT INTO District VALUES (1002, 1, '黄浦区', 1);
INSERT INTO District VALUES (1002, 2, '徐汇区', 2);

INSERT INTO PublicContact VALUES (201, '肯德基(南京东路店)', 10, '11', 31.2362, 121.4785, '黄浦区南京东路1号', 1);
INSERT INTO PublicContact VALUES (202, '肯德基(徐家汇店)', 20, '11', 31.1955, 121.437, '徐汇区漕溪北路2号', 2);
INSERT INTO PublicContact VALUES (203, '弄堂火锅', 30, '12', 31.229, 121.475, '黄浦区淮海中路3号', 1);
INSERT INTO PublicContact VALUES (204, '街角咖啡(衡山路店)', 40, '13', 31.205, 121.444, '徐汇区衡山路4号', 2);
INSERT INTO PublicContact VALUES (205, '街角咖啡(外滩店)', 50, '13', 31.24, 121.49, '黄浦区中山东一路5号', 1);
INSERT INTO PublicContact VALUES (206, '城市银行(外滩支行)', 60, '21', 31.238, 121.488, '黄浦区中山东一路6号', 1);
INSERT INTO PublicContact VALUES (207, '快捷速运', 200000, '22', 0, 0, '', 2);
INSERT INTO PublicContact VALUES (208, '申城出租汽车', 200010, '31', 31.22, 121.46, '徐汇区肇嘉浜路8号', 2);
INSERT INTO PublicContact VALUES (209, '市第一人民医院', 100, '41', 31.23, 121.47, '黄浦区西藏中路9号', 1);
INSERT INTO PublicContact VALUES (210, '市民服务热线', 110, '91', 31.2304, 121.4737, '黄浦区人民大道10号', 1);

INSERT INTO TelNumbers VALUES (2011, 201, 'fixedline', '86', '21', '63200101', '', '订餐电话', 1, 1);
INSERT INTO TelNumbers VALUES (2021, 202, 'fixedline', '86', '21', '64200201', '', '订餐电话', 1, 0);
INSERT INTO TelNumbers VALUES (2031, 203, 'fixedline', '86', '21', '63200301', '', '订座电话', 1, 0);
INSERT INTO TelNumbers VALUES (2041, 204, 'fixedline', '86', '21', '64200401', '', '', 0, 0);
INSERT INTO TelNumbers VALUES (2051, 205, 'fixedline', '86', '21', '63200501', '', '门店电话', 1, 0);
INSERT INTO TelNumbers VALUES (2061, 206, 'fixedline', '86', '21', '63200601', '', '营业厅', 1, 0);
INSERT INTO TelNumbers VALUES (2071, 207, 'fixedline', '86', '', '4000110101', '', '客服电话', 1, 0);
INSERT INTO TelNumbers VALUES (2072, 207, 'fixedline', '86', '21', '54200702', '', '取件电话', 0, 0);
INSERT INTO TelNumbers VALUES (2081, 208, 'fixedline', '86', '21', '62200801', '', '叫车电话', 1, 1);
INSERT INTO TelNumbers VALUES (2091, 209, 'fixedline', '86', '21', '63200901', '', '总机', 1, 0);
INSERT INTO TelNumbers VALUES (2092, 209, 'fixedline', '86', '21', '63200902', '8001', '预约挂号', 1, 0);
INSERT INTO TelNumbers VALUES (2101, 210, 'fixedline', '86', '21', '12345', '', '市民热线', 1, 0);

INSERT INTO Offset VALUES (31.2362, 121.4785, -0.002, 0.0045);
