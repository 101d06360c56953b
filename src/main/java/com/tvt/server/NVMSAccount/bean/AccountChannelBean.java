/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.tvt.server.NVMSAccount.bean;

public class AccountChannelBean {
}
