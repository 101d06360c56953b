/*
 * An empty class with no fields, constructors or methods declared.
 */
package com.tvt.network.bean;

public class SearchYituSnapImageReq {
}
