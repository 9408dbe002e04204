/*
 * Stand-in for the server cluster, which is not part of this library: the cluster state and the main
 * node's address come from system properties. Not clustered unless "fr.cluster.state" is LEADER or MEMBER;
 * "fr.cluster.main.ip" defaults to this machine.
 */
package com.fr.file;

public class BaseClusterHelper {

    public enum ClusterState {
        NONE, LEADER, MEMBER
    }

    public static ClusterState getClusterState() {
        return ClusterState.valueOf(System.getProperty("fr.cluster.state", ClusterState.NONE.name()));
    }

    public static String getMainServiceIP() {
        return System.getProperty("fr.cluster.main.ip", "127.0.0.1");
    }
}
