/*
 * Lists the two kinds of request, fixed per TeleportRequest at construction.
 */
package org.quatelor.stellarrtp.request;

public enum TeleportRequestType {
    TO_PLAYER,
    HERE
}
