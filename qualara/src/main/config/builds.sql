-- The BUILDS database: the tables that EvalBuildStatus and the install job queue read and write.
CREATE SCHEMA BUILDS;

-- RLS_ID comes first: JobListings.getReleaseIDs reads the id from column 1.
CREATE TABLE BUILDS.RELEASEINFO (
	RLS_ID VARCHAR(20) NOT NULL PRIMARY KEY,
	PROD_NAME VARCHAR(50) NOT NULL,
	VERSION VARCHAR(20) NOT NULL
);

CREATE TABLE BUILDS.BUILDINFO (
	BLD_ID VARCHAR(20) NOT NULL,
	RLS_ID VARCHAR(20) NOT NULL,
	BLD_END DATE,
	BLD_STS VARCHAR(20),
	INST_STS VARCHAR(20),
	PRIMARY KEY (BLD_ID, RLS_ID)
);

-- One row per build step; EvalBuildStatus counts the rows whose status is 'failed'.
CREATE TABLE BUILDS.buildsts (
	rls_id VARCHAR(20) NOT NULL,
	bld_id VARCHAR(20) NOT NULL,
	status VARCHAR(20) NOT NULL
);
