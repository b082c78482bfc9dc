/*
 * States an AnimationInstance moves through, from PREPARED to DISPOSED.
 */
package com.torrato.freshblocksanimation;

public enum AnimationLifecycle {
    PREPARED,
    ACTIVE,
    HANDOFF_PENDING,
    COMPLETE,
    CANCELLED,
    DISPOSED
}
