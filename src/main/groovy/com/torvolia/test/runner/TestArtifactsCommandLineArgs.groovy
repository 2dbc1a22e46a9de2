/*
 * Holds the test artifacts base directory that JCommander parses from the -testartifactsDir
 * option.
 */
package com.torvolia.test.runner

import com.beust.jcommander.Parameter

class TestArtifactsCommandLineArgs {
    @Parameter(description="Test Artifacts base dir", names="-testartifactsDir")
    public String testArtifactsDir
}
