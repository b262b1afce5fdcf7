package com.eltevel.booster.list;

/**
 * One entry of a junk scan's result list. NotificationService.ScanJunk returns an empty list of
 * these, so it has no members.
 */
public class AppListItem {
}
