/*
 * Reruns every UpgradeTest test from a version 1 database.
 */
package com.welvinia;

public class UpgradeFromOneTest extends UpgradeTest {
    @Override
    int version() {
        return 1;
    }
}
