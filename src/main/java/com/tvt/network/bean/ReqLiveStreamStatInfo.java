/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.tvt.network.bean;

public class ReqLiveStreamStatInfo {
}
