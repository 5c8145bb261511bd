// Stand-in for the Fast Android Networking library, written for this project from its callers.
package com.androidnetworking.common;

public enum Priority { LOW, MEDIUM, HIGH, IMMEDIATE }
