// Stand-in for the Evvivo SDK's Tracker: something that looks for targets in the camera picture.
package com.evvivo.tracker;

public class Tracker {
}
