/*
 * Carries one wish entry's data as public fields with no behaviour. Its times are kept as long
 * values, and its status and conditions as int codes.
 */
package com.pridevio.common;

public class WishWallInfo extends BaseInfo {

    public String wishCasher;
    public int wishId;
    public String wishContent;
    public String wishPictures;
    public long wishCreateTime;
    public String wishOwner;
    public long wishComeTrueTime;
    public int wishConditions;
    public int wishStatus;

}
