-- Tables that the given SQL of GenericTestUtil reads: getCompanyId and main.
create table company (company_id integer, company_name varchar(100));
create table TABLE1 (COL1 integer);
