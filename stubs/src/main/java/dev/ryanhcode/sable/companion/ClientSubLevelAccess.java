// Stand-in for Sable's client sub-level: the pose it is rendered at.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface ClientSubLevelAccess {
    Pose3dc renderPose();
}
