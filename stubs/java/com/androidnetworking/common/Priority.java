// Stand-in for Fast Android Networking (com.androidnetworking, not served): how urgent a request is. The stand-in
// runs each request as soon as it is made, so the level changes nothing.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
