// Stand-in for the share SDK's entity: the share service a result came from.
package com.umeng.socialize.bean;

/**
 * Has no fields here, unlike the SDK's entity.
 */
public class SocializeEntity {
}
