-- City database "1003.db" (杭州), shipped by the data server as 1003.zip.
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

INSERT INTO District VALUES (1003, 1, '上城区', 1);
INSERT INTO District VALUES (1003, 2, '西湖区', 2);

INSERT INTO PublicContact VALUES (301, '肯德基(湖滨店)', 10, '11', 30.259, 120.164, '上城区湖滨路1号', 1);
INSERT INTO PublicContact VALUES (302, '肯德基(文三路店)', 20, '11', 30.28, 120.13, '西湖区文三路2号', 2);
INSERT INTO PublicContact VALUES (303, '西湖茶室', 30, '13', 30.25, 120.15, '西湖区北山街3号', 2);
INSERT INTO PublicContact VALUES (304, '杭帮火锅(河坊街店)', 40, '12', 30.2455, 120.169, '上城区河坊街4号', 1);
INSERT INTO PublicContact VALUES (305, '城市银行(湖滨支行)', 50, '21', 30.258, 120.166, '上城区延安路5号', 1);
INSERT INTO PublicContact VALUES (306, '沪杭快运', 200000, '22', 0, 0, '', 2);
INSERT INTO PublicContact VALUES (307, '西湖出租汽车', 200010, '31', 30.27, 120.14, '西湖区天目山路7号', 2);
INSERT INTO PublicContact VALUES (308, '市第一人民医院', 100, '41', 30.255, 120.17, '上城区解放路8号', 1);
INSERT INTO PublicContact VALUES (309, '仁心大药房', 110, '42', 30.256, 120.168, '上城区解放路9号', 1);
INSERT INTO PublicContact VALUES (310, '市民服务热线', 120, '91', 30.2741, 120.1551, '西湖区省府路10号', 2);

INSERT INTO TelNumbers VALUES (3011, 301, 'fixedline', '86', '571', '87300101', '', '订餐电话', 1, 1);
INSERT INTO TelNumbers VALUES (3021, 302, 'fixedline', '86', '571', '88300201', '', '订餐电话', 1, 0);
INSERT INTO TelNumbers VALUES (3031, 303, 'fixedline', '86', '571', '87300301', '', '', 0, 0);
INSERT INTO TelNumbers VALUES (3041, 304, 'fixedline', '86', '571', '87300401', '', '订座电话', 1, 0);
INSERT INTO TelNumbers VALUES (3051, 305, 'fixedline', '86', '571', '87300501', '', '营业厅', 1, 0);
INSERT INTO TelNumbers VALUES (3061, 306, 'fixedline', '86', '571', '86300601', '', '杭州网点', 1, 0);
INSERT INTO TelNumbers VALUES (3062, 306, 'fixedline', '86', '21', '56300602', '', '上海网点', 1, 0);
INSERT INTO TelNumbers VALUES (3071, 307, 'fixedline', '86', '571', '88300701', '', '叫车电话', 1, 1);
INSERT INTO TelNumbers VALUES (3081, 308, 'fixedline', '86', '571', '87300801', '', '总机', 1, 0);
INSERT INTO TelNumbers VALUES (3082, 308, 'fixedline', '86', '571', '87300802', '8001', '预约挂号', 1, 0);
INSERT INTO TelNumbers VALUES (3083, 308, 'fixedline', '86', '571', '87300803', '', '急诊', 1, 1);
INSERT INTO TelNumbers VALUES (3091, 309, 'fixedline', '86', '571', '87300901', '', '门店电话', 0, 0);
INSERT INTO TelNumbers VALUES (3101, 310, 'fixedline', '86', '571', '12345', '', '市民热线', 1, 0);

INSERT INTO Offset VALUES (30.259, 120.164, -0.0026, 0.0047);
