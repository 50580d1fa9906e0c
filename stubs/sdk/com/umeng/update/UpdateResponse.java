/*
 * Stand-in for the Umeng update SDK's answer to an update check (the SDK is not on any served
 * registry). The stand-in never has an update to describe.
 */
package com.umeng.update;

public class UpdateResponse {
}
