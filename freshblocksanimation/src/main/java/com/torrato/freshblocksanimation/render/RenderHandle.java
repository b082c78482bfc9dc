/*
 * Opaque token that callers only hand back to the backend.
 */
package com.torrato.freshblocksanimation.render;

public interface RenderHandle {}
