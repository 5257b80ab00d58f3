/*
 * Builds the shared ServiceIdReader once, when this holder class is first loaded.
 */
package com.velbeno.kuaishou.addfp.android.identifier;

final class InstanceHolder
{
    static final ServiceIdReader INSTANCE = new ServiceIdReader((byte) 0);
}
