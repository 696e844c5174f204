-- Schema and seed of the stand-in Kriti web service's PostgreSQL database (not the real server's):
-- the tables that the app's SQL reads and writes, one active organisation (org.id 1 of
-- org_details.properties) and two of its forms, whose schemas together use every field type the
-- app renders. Each form's records go to its own table "<form id>_<form name>".
DROP SCHEMA public CASCADE;
CREATE SCHEMA public;

CREATE TABLE organization (
    id serial PRIMARY KEY,
    name text NOT NULL,
    status boolean NOT NULL DEFAULT true
);

CREATE TABLE users (
    id serial PRIMARY KEY,
    organization_id int[],
    user_name text,
    first_name text,
    last_name text,
    email text,
    role text[],
    status boolean NOT NULL DEFAULT true,
    password_flag boolean NOT NULL DEFAULT false
);

CREATE TABLE device (
    id serial PRIMARY KEY,
    organization_id int,
    user_id int[],
    imei_nm numeric,
    name text,
    description text,
    added_date timestamp
);

CREATE TABLE form (
    id serial PRIMARY KEY,
    organization_id int,
    name text,
    schema json,
    description text
);

CREATE TABLE mobile_log (
    id serial PRIMARY KEY,
    user_id int,
    type text,
    message text,
    date timestamp,
    device_id int
);

INSERT INTO organization (id, name) VALUES (1, 'kriti');

INSERT INTO form (id, organization_id, name, description, schema) VALUES
(1, 1, 'site_survey', 'Survey of a site', '[
  {"attribute_name": "site_name", "attribute_type": "text", "mandatory": true, "values": ["none"]},
  {"attribute_name": "remarks", "attribute_type": "large text", "mandatory": false, "values": ["none"]},
  {"attribute_name": "tree_count", "attribute_type": "number", "mandatory": false, "values": ["none"]},
  {"attribute_name": "soil_type", "attribute_type": "dropdown", "mandatory": true, "values": ["clay", "sand", "loam"]},
  {"attribute_name": "condition", "attribute_type": "radiogroup", "mandatory": true, "values": ["good", "fair", "poor"]},
  {"attribute_name": "photo", "attribute_type": "bytea", "mandatory": false, "values": ["none"]},
  {"attribute_name": "the_geom", "attribute_type": "geometry", "mandatory": true, "values": ["none"]},
  {"attribute_name": "date", "attribute_type": "timestamp without time zone", "mandatory": true, "values": ["none"]},
  {"attribute_name": "gps_accuracy", "attribute_type": "text", "mandatory": true, "values": ["none"]},
  {"attribute_name": "gps_altitude", "attribute_type": "text", "mandatory": true, "values": ["none"]},
  {"attribute_name": "updated_by", "attribute_type": "number", "mandatory": true, "values": ["none"]}
]'),
(2, 1, 'water_point', 'Water points', '[
  {"attribute_name": "access", "attribute_type": "checkboxes", "mandatory": false, "values": ["road", "path"]},
  {"attribute_name": "point_name", "attribute_type": "text", "mandatory": false, "values": ["none"]},
  {"attribute_name": "depth", "attribute_type": "number", "mandatory": true, "values": ["none"]},
  {"attribute_name": "photo", "attribute_type": "bytea", "mandatory": true, "values": ["none"]},
  {"attribute_name": "the_geom", "attribute_type": "geometry", "mandatory": false, "values": ["none"]},
  {"attribute_name": "date", "attribute_type": "timestamp without time zone", "mandatory": false, "values": ["none"]},
  {"attribute_name": "updated_by", "attribute_type": "number", "mandatory": true, "values": ["none"]}
]');
SELECT setval('organization_id_seq', 1), setval('form_id_seq', 2);

CREATE TABLE "1_site_survey" (
    fid serial PRIMARY KEY,
    site_name text,
    remarks text,
    tree_count numeric,
    soil_type text,
    condition text,
    photo bytea,
    the_geom text,
    date timestamp without time zone,
    gps_accuracy text,
    gps_altitude text,
    updated_by int
);

CREATE TABLE "2_water_point" (
    fid serial PRIMARY KEY,
    point_name text,
    depth numeric,
    photo bytea,
    the_geom text,
    date timestamp without time zone,
    updated_by int
);
