create table if not exists users(id int primary key, name varchar(50), age int);
merge into users key(id) values (1,'tom',20),(2,'ann',30),(3,'bob',40),(4,'eve',50),(5,'max',60),(6,'joe',70),(7,'sue',80);
