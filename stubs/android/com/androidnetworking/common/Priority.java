// Stand-in for the Fast Android Networking library (see AndroidNetworking): request priority.
package com.androidnetworking.common;

public enum Priority {
    LOW
}
