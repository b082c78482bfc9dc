/*
 * A render backend creates a handle per animation, then poses, restates and queries it through
 * that handle, and finally destroys it.
 */
package com.torrato.freshblocksanimation.render;

import com.torrato.freshblocksanimation.AnimationPose;

public interface RenderBackend {
    RenderHandle create(Object animation);
    void applyPose(RenderHandle handle, AnimationPose pose);
    void updateState(RenderHandle handle, Object state);
    void destroy(RenderHandle handle);
    boolean isRenderedBy(RenderHandle handle, Object displayEntity);
    boolean isDestroyed(RenderHandle handle);
}
