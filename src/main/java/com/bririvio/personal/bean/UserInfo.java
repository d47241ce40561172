/*
 * Declares an empty class with no fields or behaviour.
 */
package com.bririvio.personal.bean;

public class UserInfo {
}
