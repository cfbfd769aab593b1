/*
 * Empty interface that declares no members.
 */
package com.zalrazo.quakey;

public interface Marker
{
}
