/*
 * Keeps parallel lists of names, locations, icons, sizes and checked flags, where index i in each
 * list describes the same entry. The getters return the stored list references. setUnneededChecked
 * replaces one flag in place, so the checked list must be mutable and longer than the position
 * passed in.
 */
package com.eltevel.booster.adapter.unneeded;

import android.graphics.drawable.Drawable;

import java.util.List;

public class UnneededHolder
{

    List<String> unneededName,unneededLocation;
    List<Drawable> unneededIcon;
    List<Long> unneededSize;
    List<Boolean> unneededChecked;

    public UnneededHolder(List<String> unneededName, List<String> unneededLocation, List<Drawable> unneededIcon, List<Long> unneededSize, List<Boolean> unneededChecked) {
        this.unneededName = unneededName;
        this.unneededLocation = unneededLocation;
        this.unneededIcon = unneededIcon;
        this.unneededSize = unneededSize;
        this.unneededChecked= unneededChecked;
    }

    /**
     * Because the getter returns this same list, anyone holding it from getUnneededChecked sees
     * the change.
     */
    public void setUnneededChecked(int position, Boolean unneededChecked) {
        this.unneededChecked.set(position, unneededChecked);
    }

    public List<String> getUnneededName() {
        return unneededName;
    }

    public List<String> getUnneededLocation() {
        return unneededLocation;
    }

    public List<Drawable> getUnneededIcon() {
        return unneededIcon;
    }

    public List<Long> getUnneededSize() {
        return unneededSize;
    }

    public List<Boolean> getUnneededChecked() {
        return unneededChecked;
    }
}
