/*
 * Told when a group-pack load ends; e is null on success.
 */
package com.dalverix.greatfun.objects;

public interface GroupPackListener {
	void onGroupPackLoaded(GroupPack groupPack, Exception e);
}
