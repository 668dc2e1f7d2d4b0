-- City database "1001.db" (北京), shipped by the data server as 1001.zip.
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

INSERT INTO District VALUES (1001, 1, '东城区', 1);
INSERT INTO District VALUES (1001, 2, '西城区', 2);

INSERT INTO PublicContact VALUES (101, '肯德基(王府井店)', 10, '11', 39.9139, 116.4109, '东城区王府井大街1号', 1);
INSERT INTO PublicContact VALUES (102, '肯德基(西单店)', 20, '11', 39.9077, 116.3745, '西城区西单北大街2号', 2);
INSERT INTO PublicContact VALUES (103, '肯德基(东直门店)', 30, '11', 39.941, 116.4345, '东城区东直门内大街3号', 1);
INSERT INTO PublicContact VALUES (104, '肯德基(前门店)', 40, '11', 39.8994, 116.3978, '东城区前门大街4号', 1);
INSERT INTO PublicContact VALUES (105, '肯德基(东四店)', 50, '11', 39.9249, 116.4172, '东城区东四北大街5号', 1);
INSERT INTO PublicContact VALUES (106, '肯德基(西四店)', 60, '11', 39.9236, 116.3731, '西城区西四南大街6号', 2);
INSERT INTO PublicContact VALUES (107, '肯德基(金融街店)', 70, '11', 39.9156, 116.36, '西城区金融大街7号', 2);
INSERT INTO PublicContact VALUES (108, '老北京火锅(东四店)', 80, '12,11', 39.9255, 116.416, '东城区东四北大街8号', 1);
INSERT INTO PublicContact VALUES (109, '城市银行(西单支行)', 90, '21', 39.908, 116.373, '西城区西单北大街9号', 2);
INSERT INTO PublicContact VALUES (110, '快捷速运', 200000, '22', 0, 0, '', 2);
INSERT INTO PublicContact VALUES (111, '首都出租汽车调度中心', 200010, '31', 39.9, 116.42, '东城区崇文门外大街11号', 1);
INSERT INTO PublicContact VALUES (112, '市第一人民医院', 100, '41', 39.912, 116.418, '东城区东单北大街12号', 1);
INSERT INTO PublicContact VALUES (113, '市民服务热线', 110, '91', 39.9042, 116.4074, '东城区正义路13号', 1);

INSERT INTO TelNumbers VALUES (1011, 101, 'fixedline', '86', '10', '65120101', '', '订餐电话', 1, 1);
INSERT INTO TelNumbers VALUES (1012, 101, 'fixedline', '86', '10', '65120102', '', '门店电话', 0, 0);
INSERT INTO TelNumbers VALUES (1021, 102, 'fixedline', '86', '10', '66020201', '', '订餐电话', 1, 0);
INSERT INTO TelNumbers VALUES (1031, 103, 'fixedline', '86', '10', '64030301', '', '', 1, 0);
INSERT INTO TelNumbers VALUES (1041, 104, 'fixedline', '86', '10', '67040401', '', '订餐电话', 0, 0);
INSERT INTO TelNumbers VALUES (1051, 105, 'fixedline', '86', '10', '64050501', '', '订餐电话', 1, 0);
INSERT INTO TelNumbers VALUES (1061, 106, 'fixedline', '86', '10', '66060601', '', '订餐电话', 1, 0);
INSERT INTO TelNumbers VALUES (1071, 107, 'fixedline', '86', '10', '66070701', '', '订餐电话', 1, 0);
INSERT INTO TelNumbers VALUES (1081, 108, 'fixedline', '86', '10', '64080801', '', '订座电话', 1, 0);
INSERT INTO TelNumbers VALUES (1082, 108, 'mobile', '86', '', '13800108082', '', '店长手机', 0, 0);
INSERT INTO TelNumbers VALUES (1091, 109, 'fixedline', '86', '10', '66090901', '', '营业厅', 1, 0);
INSERT INTO TelNumbers VALUES (1101, 110, 'fixedline', '86', '', '4000110101', '', '客服电话', 1, 0);
INSERT INTO TelNumbers VALUES (1102, 110, 'fixedline', '86', '10', '68110102', '', '取件电话', 0, 0);
INSERT INTO TelNumbers VALUES (1111, 111, 'fixedline', '86', '10', '67111101', '', '叫车电话', 1, 1);
INSERT INTO TelNumbers VALUES (1121, 112, 'fixedline', '86', '10', '65121201', '', '总机', 1, 0);
INSERT INTO TelNumbers VALUES (1122, 112, 'fixedline', '86', '10', '65121202', '8001', '预约挂号', 1, 0);
INSERT INTO TelNumbers VALUES (1123, 112, 'fixedline', '86', '10', '65121203', '', '急诊', 1, 1);
INSERT INTO TelNumbers VALUES (1131, 113, 'fixedline', '86', '10', '12345', '', '市民热线', 1, 0);

INSERT INTO Offset VALUES (39.9139, 116.4109, 0.0013, 0.0062);
