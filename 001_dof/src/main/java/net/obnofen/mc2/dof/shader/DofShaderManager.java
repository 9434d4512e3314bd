/*
 * Each applyDof call casts rays from the player's eyes or from the camera to find the nearest
 * block or entity inside a zoom-adjusted trigger radius. It turns that distance into a target blur
 * and eases a set of static fields toward it. applyBlurTransition then picks a per-call easing
 * speed and updates the cinematic background strength. Unless both amounts are negligible, it
 * hands off to applyGaussian, which loads the post chain, fills one uniform buffer per pass
 * through writeUBO and runs the chain. The focus state lives in static fields that persist between
 * calls, and invalidate returns them to their starting values. Each smoothing step is a
 * fixed-fraction lerp per call, so transition time depends on how often applyDof is called.
 */
package net.obnofen.mc2.dof.shader;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.obnofen.mc2.dof.config.DofConfig;
import net.obnofen.mc2.dof.config.DofConfigManager;
import net.obnofen.mc2.dof.mixin.GameRendererAccessor;
import net.obnofen.mc2.dof.mixin.PostChainAccessor;
import net.obnofen.mc2.dof.mixin.PostPassAccessor;
import net.obnofen.mc2.dof.mixin.ShaderManagerAccessor;
import net.obnofen.mc2.dof.util.ManagedUniformBuffer;
import net.minecraft.class_10151;
import net.minecraft.class_11515;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_4696;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9922;
import net.minecraft.class_9960;

import org.joml.Vector3fc;

/**
 * Manages the DoF post-processing pipeline: raycasts each frame for the
 * focus distance, smooths the blur amount and writes the shader uniforms
 * before running the gaussian post-chain.
 */
public class DofShaderManager {

    // ─── Uniform Buffer ───────────────────────────────────────────

    private static final String UBO_NAME = "DofParamsUniforms";
    /**
     * The buffer holds twelve 4-byte values in the order writeUBO writes them (viewW, viewH,
     * hitDistance, currentBlur, smoothedCinematicBlur, cinematicRefDistance, passIndex, hitSizeX,
     * hitSizeY, samples, blurIntensity, near-blur flag), so 12 × 4 = 48 bytes; adding a value in
     * writeUBO means growing this size and the shader's uniform block to match.
     */
    private static final int UBO_SIZE = 48;

    // ─── Constants ────────────────────────────────────────────────

    private static final float DOF_TRIGGER_DISTANCE = 5.0f;
    /**
     * Scales the apparent size of the focused object in updateHitSize and in the entity branch of
     * applyDof, halving the size-over-distance ratio before it is clamped to 0.05–0.6.
     */
    private static final float ANGLE_SCALE = 0.5f;

    // Speed tiers (raw multipliers applied per frame)
    private static final float SPEED_CUTOUT_MIN = 0.0012f;
    /**
     * These are lerp fractions applied to currentBlur on each call. computeSmoothSpeed
     * interpolates between MIN and MAX by proximity, so a solid hit right at the player closes
     * 0.0075 of the remaining gap per call, while cutout tiers are slower.
     */
    private static final float SPEED_CUTOUT_MAX = 0.0022f;
    private static final float SPEED_SOLID_MIN = 0.0035f;
    private static final float SPEED_SOLID_MAX = 0.0075f;
    /**
     * Used once hitDistance reaches the raw trigger radius, so blur fades out faster than any
     * focus tier eases it in.
     */
    private static final float SPEED_FADEOUT = 0.0090f;

    // Cinematic background blur
    private static final float CINEMATIC_BASE_BLUR = 0.5f;
    /**
     * With something in focus the background target becomes 0.5 × 1.3 = 0.65, otherwise 0.5;
     * CINEMATIC_LERP_SPEED moves smoothedCinematicBlur 6% of the way there per call.
     */
    private static final float CINEMATIC_FOCUS_BOOST = 1.3f;
    private static final float CINEMATIC_LERP_SPEED = 0.06f;

    /**
     * Compared against the class_2960 id that isBlockExcluded looks up for the hit block state;
     * raycastFromCenter passes through these blocks, and applyDof rejects any that still come back
     * as hits.
     */
    private static final Set<class_2960> EXCLUDED_BLOCKS = Set.of(
            class_2960.method_60655("minecraft", "tall_grass"),
            class_2960.method_60655("minecraft", "short_grass"),
            class_2960.method_60655("minecraft", "large_fern")
    );
    // Cursor focus rectangle — overridden each frame from config whenever the DoF effect runs.
    public static float RECT_HALF_W = 0.40f;
    /**
     * Public and mutable: applyDof copies config.focusWidth and config.focusHeight into these
     * before building the corner ray offsets from them.
     */
    public static float RECT_HALF_H = 0.20f;
    public static final float RECT_DISPLAY_W = 0.3f;
    public static final float RECT_DISPLAY_H = 0.54375f;

    // ─── Post-Effect ──────────────────────────────────────────────

    private static final class_2960 DOF_GAUSSIAN_ID = class_2960.method_60655("dof", "dof_gaussian");

    // ─── State ────────────────────────────────────────────────────

    private static float currentBlur = 0.0f;
    /** Focus distance for the shader's CoC calculation. */
    private static float hitDistance = 999.0f;
    /**
     * Apparent width and height of the focused object written to the shader. Each applyDof call
     * starts them at 0.25, and an accepted hit replaces them with a value clamped to 0.05–0.6.
     */
    private static float hitSizeX = 0.25f;
    private static float hitSizeY = 0.25f;
    /** Smoothed blur target — filters noisy hitDistance into stable blur amount. */
    private static float smoothedTargetBlur = 0.0f;

    /** Smooth-blended effectiveTrigger — avoids instant jumps during zoom. */
    private static float smoothedEffectiveTrigger = DOF_TRIGGER_DISTANCE;
    /** Reference distance for the cinematic background focus. */
    private static float cinematicRefDistance = 999.0f;
    /** Smoothed cinematic bokeh strength. */
    private static float smoothedCinematicBlur = 0.0f;



    // ─── Managed UBOs ──────────────────────────────────────────

    private static final ManagedUniformBuffer[] gaussianUBOs = {
        new ManagedUniformBuffer(UBO_NAME, UBO_SIZE),
        new ManagedUniformBuffer(UBO_NAME, UBO_SIZE),
    };
    /**
     * Holds the keys of load failures already printed. loadChain adds "dof_gaussian" on failure so
     * the message appears once, and removes it on success so a later failure is reported again.
     */
    private static final Set<String> loadErrorLogged = new HashSet<>();

    // ─── Raycasting ───────────────────────────────────────────────

    public static void applyDof() {
        // The config is read on every call, so turning enabled off stops updates at once but
        // leaves currentBlur and the other state where they were.
        DofConfig config = DofConfigManager.getConfig();
        if (!config.enabled) return;

        class_310 client = class_310.method_1551();
        // Returning here happens before any static state is touched, so the focus values from the
        // last call remain.
        if (client.field_1724 == null || client.field_1687 == null) return;

        RECT_HALF_W = config.focusWidth;
        RECT_HALF_H = config.focusHeight;

        float targetBlur = 0.0f;
        boolean isCutout = false;
        // Reset per call so a frame whose hit sets no size falls back to the default spot size
        // rather than keeping the last frame's.
        hitSizeX = 0.25f;
        hitSizeY = 0.25f;

        class_5498 cameraType = client.field_1690.method_31044();
        class_4184 camera = client.field_1773.method_19418();

        // ── FOV-aware trigger distance ────────────────────────────
        float realFov = ((GameRendererAccessor) client.field_1773).invokeFov(camera, 1.0f, true);
        float baseFov = client.field_1690.method_41808().method_41753();
        // zoomFactor is the current FOV over the configured base, with the base floored at 1. For
        // example, a base of 70 and a zoomed FOV of 35 give 0.5, so effectiveTrigger becomes 5 /
        // 0.5 = 10; the 0.1 floor caps it at 50.
        float zoomFactor = realFov / Math.max(baseFov, 1.0f);
        float effectiveTrigger = DOF_TRIGGER_DISTANCE / Math.max(zoomFactor, 0.1f);
        // Smooth the trigger radius so zoom doesn't cause an instant blur jump
        smoothedEffectiveTrigger += (effectiveTrigger - smoothedEffectiveTrigger) * 0.08f;

        // For field_26666 no rays are cast. The camera-to-player distance serves as both focus
        // distance and cinematic reference, and the blur goes to applyBlurTransition unfiltered by
        // smoothedTargetBlur and with isCutout false.
        if (cameraType == class_5498.field_26666) {
            float camToPlayer = (float) camera.method_71156().method_1022(client.field_1724.method_33571());
            hitDistance = camToPlayer;
            cinematicRefDistance = camToPlayer;

            // Blur amount based on the camera's distance to the player,
            // divided by zoomFactor so the blur scales with zoom.
            if (camToPlayer <= smoothedEffectiveTrigger) {
                float baseBlur = 1.0f - (camToPlayer / smoothedEffectiveTrigger);
                // For example, camToPlayer 2 with a smoothed trigger of 5 and zoomFactor 1 gives 1
                // − 0.4 = 0.6; a zoomFactor below 1 raises it, capped at 1.
                targetBlur = Math.min(1.0f, baseBlur / Math.max(zoomFactor, 0.1f));
            }
            hitSizeX = 0.25f;
            hitSizeY = 0.25f;

            applyBlurTransition(config, targetBlur, false, client, effectiveTrigger, cameraType);
            return;
        }

        // Cursor focus casts a single centre ray; otherwise the centre and the
        // four corners of the focus rectangle are checked.
        // Third-person back view casts rays from the camera, other views from
        // the player's eyes.
        float[][] offsets = config.cursorFocus
                ? new float[][]{{0, 0}}
                : new float[][]{
                {0, 0},
                {RECT_HALF_W, RECT_HALF_H}, {-RECT_HALF_W, RECT_HALF_H},
                {RECT_HALF_W, -RECT_HALF_H}, {-RECT_HALF_W, -RECT_HALF_H}
        };

        // closestHit starts at 999 as the no-hit value. Every comparison below uses distance from
        // the player point given by method_33571, even when the ray starts at the camera.
        float closestHit = 999.0f;
        class_243 closestHitPos = null;
        // field_26665 selects camera-origin rays, which also turns on the
        // between-camera-and-player filters and the distance correction after the loop.
        boolean useCameraRay = cameraType == class_5498.field_26665;
        // Each offset is an angular shift of the ray. In eye-origin mode buildRay halves it and
        // adds it to yaw and pitch in radians, so the default half-width 0.40 turns the ray by 0.2
        // rad. Blocks and entities are tested for every offset, and the nearest of all wins.
        for (float[] offset : offsets) {
            // Block check
            class_239 blockHit = raycastFromCenter(
                    client, offset[0], offset[1], effectiveTrigger, useCameraRay);
            // A null result (the raycast threw) or a result of type field_1333 is treated as no
            // block for this offset.
            if (blockHit != null && blockHit.method_17783() != class_239.class_240.field_1333) {
                float dist = (float) blockHit.method_17784().method_1022(client.field_1724.method_33571());
                // Camera-origin hits closer to the camera than 90% of the
                // player distance lie between camera and player; skip this offset.
                if (useCameraRay) {
                    float distHitFromCam = (float) blockHit.method_17784().method_1022(camera.method_71156());
                    float playerFromCam = (float) client.field_1724.method_33571().method_1022(camera.method_71156());
                    // Hits nearer the camera than 90% of the camera-to-player distance lie in
                    // front of the player. With the player 4 from the camera, a hit 3 away is
                    // below 3.6, so it is dropped, and this continue also skips the entity check
                    // for the same offset.
                    if (distHitFromCam < playerFromCam * 0.9f) continue;
                }
                // The instanceof pattern narrows and guards at once: only class_3965 results are
                // tested for exclusion and sized.
                if (dist < closestHit && blockHit instanceof class_3965 bhr) {
                    // Excluded blocks that reach here are dropped; like the other continue
                    // statements in this loop, this also skips the entity check for the same
                    // offset.
                    if (isBlockExcluded(client, bhr)) continue;
                    // Camera-origin rays: skip cutout blocks that lie between
                    // the camera and the player.
                    if (useCameraRay && isBlockCutout(client, bhr)) {
                        float distHitFromCam = (float) blockHit.method_17784().method_1022(camera.method_71156());
                        float playerFromCam = (float) client.field_1724.method_33571().method_1022(camera.method_71156());
                        // Unlike the 0.9 test above, cutout blocks are dropped up to the full
                        // camera-to-player distance, so a cutout between 90% and 100% of that
                        // distance is also ignored.
                        if (distHitFromCam < playerFromCam) {
                            continue;
                        }
                    }
                    closestHit = dist;
                    closestHitPos = blockHit.method_17784();
                    // updateHitSize leaves hitSizeX and hitSizeY at their previous values when the
                    // block shape is empty. isCutout follows the latest accepted hit, so a later,
                    // nearer block or entity overwrites both.
                    updateHitSize(client, bhr, dist);
                    isCutout = isBlockCutout(client, bhr);
                }
            }
            // Entity check
            class_3966 entityHit = raycastEntity(client, offset[0], offset[1], effectiveTrigger, useCameraRay);
            if (entityHit != null) {
                // raycastEntity positions the hit at method_1005 of the entity box rather than
                // where the ray met the box, so dist is measured to that point.
                float dist = (float) entityHit.method_17784().method_1022(client.field_1724.method_33571());
                boolean shortEntityHit = false;
                if (useCameraRay) {
                    float distHitFromCam = (float) entityHit.method_17784().method_1022(camera.method_71156());
                    float playerFromCam = (float) client.field_1724.method_33571().method_1022(camera.method_71156());
                    // This is the same 90% test as for blocks, but an entity in front of the
                    // player is only ignored through shouldCheckEntity instead of ending the
                    // iteration.
                    if (distHitFromCam < playerFromCam * 0.9f) shortEntityHit = true;
                }
                boolean shouldCheckEntity = !useCameraRay || !shortEntityHit;
                if (shouldCheckEntity && dist < closestHit) {
                    closestHit = dist;
                    closestHitPos = entityHit.method_17784();
                    class_238 box = entityHit.method_17782().method_5829();
                    // The 0.1 floor keeps the division finite for a hit at the eye. For example, a
                    // box extent (field_1320 − field_1323) of 0.6 at distance 2 gives 0.6 × 0.7 /
                    // 2 × 0.5 = 0.105, inside the 0.05–0.6 clamp.
                    float d = Math.max(dist, 0.1f);
                    hitSizeX = Math.clamp(
                            (float) (box.field_1320 - box.field_1323) * 0.7f / d * ANGLE_SCALE, 0.05f, 0.6f);
                    hitSizeY = Math.clamp(
                            (float) (box.field_1325 - box.field_1322) * 0.7f / d * ANGLE_SCALE, 0.05f, 0.6f);
                    // An entity hit is not treated as cutout, so its transition uses the solid
                    // speed tiers.
                    isCutout = false;
                }
            }
        }
        // Blur tracks whichever hit is closest
        hitDistance = closestHit;

        // Camera-origin rays measure from the camera, but the conical blur
        // originates from the player's eyes.  Correct for the player→camera
        // gap.
        if (useCameraRay && closestHitPos != null) {
            // When the chosen hit is farther from the camera than from the player, the difference
            // is added. For example, 8 from the camera and 5 from the player turn hitDistance from
            // 5 into 8; a negative difference is ignored.
            float distFromCam = (float) camera.method_71156().method_1022(closestHitPos);
            float distFromEyes = (float) client.field_1724.method_33571().method_1022(closestHitPos);
            float correction = distFromCam - distFromEyes;
            if (correction > 0) hitDistance += correction;
        }

        // With nothing in range in the third-person back view, the cinematic
        // reference is the player→camera distance.
        if (closestHit >= effectiveTrigger && cameraType == class_5498.field_26665) {
            // This branch is taken only when nothing was found within the raw trigger in
            // field_26665 mode. Otherwise the reference is hitDistance, which stays at 999 when no
            // ray hit anything in the other modes.
            cinematicRefDistance = (float) camera.method_71156()
                    .method_1022(client.field_1724.method_33571());
        } else {
            cinematicRefDistance = hitDistance;
        }

        // Only activate blur when an obstacle is actually within the trigger zone.
        if (closestHit <= smoothedEffectiveTrigger) {
            // Uses closestHit, not the corrected hitDistance. A hit 2 away with a smoothed trigger
            // of 5 gives 1 − 0.4 = 0.6, and anything farther than the smoothed trigger leaves the
            // target at 0.
            targetBlur = 1.0f - (closestHit / smoothedEffectiveTrigger);
        }
        // Smooth the noisy per-frame hitDistance into a stable blur target.
        float blurLerpSpeed = 0.12f;
        // The target moves 12% of the gap per call, so a jump from 0 to 0.6 yields 0.072 after one
        // call. currentBlur then eases toward this smoothed value again in applyBlurTransition,
        // stacking two filters.
        smoothedTargetBlur += (targetBlur - smoothedTargetBlur) * blurLerpSpeed;

        applyBlurTransition(config, smoothedTargetBlur, isCutout, client, effectiveTrigger, cameraType);
    }

    // ─── Speed Calculation ──────────────────────────────────────────

    /** Computes the blur transition speed from the hit proximity and block type. */
    private static float computeSmoothSpeed(float proximity,
                                             boolean isCutout,
                                             float speedMult,
                                             float effectiveTrigger) {
        // Reads hitDistance rather than the proximity argument. In field_26665 mode the camera
        // correction can push hitDistance past the trigger, selecting the fade-out speed even
        // though closestHit was inside it.
        if (hitDistance >= effectiveTrigger) {
            return SPEED_FADEOUT * speedMult;
        }
        if (isCutout) {
            // For example, a proximity of 0.5 on a cutout block gives 0.0012 + 0.5 × 0.001 = 0.0017
            // per call, before speedMult.
            return (SPEED_CUTOUT_MIN + proximity * (SPEED_CUTOUT_MAX - SPEED_CUTOUT_MIN)) * speedMult;
        }
        // For a solid hit with proximity 0.6 and speedMult 1 this is 0.0035 + 0.6 × 0.004 =
        // 0.0059.
        return (SPEED_SOLID_MIN + proximity * (SPEED_SOLID_MAX - SPEED_SOLID_MIN)) * speedMult;
    }

    /**
     * Shared blur + cinematic transition and UBO update.
     */
    private static void applyBlurTransition(DofConfig config,
                                             float targetBlur,
                                             boolean isCutout,
                                             class_310 client,
                                             float effectiveTrigger,
                                             class_5498 cameraType) {
        // proximity is 1 at distance 0 and falls linearly to 0 at the raw effectiveTrigger; it is
        // clamped at 0 beyond that, including for the 999 no-hit value.
        float proximity = Math.max(0, 1.0f - (hitDistance / effectiveTrigger));
        float smoothSpeed = computeSmoothSpeed(
                proximity, isCutout, config.focusSpeedMultiplier, effectiveTrigger);

        // Third-person front view: faster transitions.
        // Blur in (approaching) and blur out (receding) use different factors.
        if (cameraType == class_5498.field_26666) {
            // The direction is judged against the previous currentBlur, so an equal target takes
            // the blur-out factor.
            if (targetBlur > currentBlur) {
                smoothSpeed *= 3.0f;  // blur in
            } else {
                smoothSpeed *= 5.0f;  // blur out
            }
        }

        // Exponential easing: with target 0.6, currentBlur 0 and speed 0.0059, one call adds
        // 0.00354; while smoothSpeed stays between 0 and 1, currentBlur approaches the target
        // without passing it.
        currentBlur += (targetBlur - currentBlur) * smoothSpeed;

        // Cinematic background only applies in the third-person views.
        boolean cinematicEligible = config.cinematicBackground
                && (cameraType == class_5498.field_26665
                || cameraType == class_5498.field_26666);
        float targetCinematic = 0.0f;
        if (cinematicEligible) {
            // Uses the same 0.05 threshold as isActive, so the boosted background and isActive
            // switch together.
            boolean hasFocus = currentBlur > 0.05f;
            // Stronger background blur while something is in focus.
            targetCinematic = hasFocus ? CINEMATIC_BASE_BLUR * CINEMATIC_FOCUS_BOOST : CINEMATIC_BASE_BLUR;
        }
        // Outside the two listed camera types, or with the option off, the target is 0 and the
        // background blur decays 6% per call rather than vanishing at once.
        smoothedCinematicBlur += (targetCinematic - smoothedCinematicBlur) * CINEMATIC_LERP_SPEED;

        // Skip writing the UBO and scheduling the post-pass when the
        // shader output would be invisible.
        if (currentBlur < 0.005f && smoothedCinematicBlur < 0.005f) {
            // Both amounts must be below the threshold. With the cinematic background on in an
            // eligible view, smoothedCinematicBlur settles at 0.5 or above, so the pass keeps
            // running there.
            return;
        }

        // Render the gaussian post-pass.
        float viewW = client.method_1522().field_1482;
        float viewH = client.method_1522().field_1481;
        var pool = ((GameRendererAccessor) client.field_1773).getResourcePool();
        applyGaussian(client, viewW, viewH, pool);
    }

    // ─── Block Detection ──────────────────────────────────────────

    private static boolean isBlockCutout(class_310 client, class_3965 bhr) {
        if (client.field_1687 == null) return false;
        try {
            class_2338 pos = bhr.method_17777();
            class_2680 state = client.field_1687.method_8320(pos);
            // A state for which method_26234 reports false counts as cutout before the
            // class_4696.method_23679 layer comparison is reached.
            if (!state.method_26234(client.field_1687, pos)) return true;
            return class_4696.method_23679(state) == class_11515.field_60925;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isBlockExcluded(class_310 client, class_3965 bhr) {
        if (client.field_1687 == null) return false;
        try {
            class_2680 state = client.field_1687.method_8320(bhr.method_17777());
            // method_10221 of class_7923.field_41175 maps the state's block to its class_2960 id
            // for the set lookup; any exception counts as not excluded.
            class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
            return EXCLUDED_BLOCKS.contains(id);
        } catch (Exception e) {
            return false;
        }
    }

    // ─── Ray Building ──────────────────────────────────────────────

    /**
     * Builds a ray start/end pair from a center-origin offset.
     *
     * <p><b>Camera-origin mode</b> (fromCamera=true, third-person back):
     * Origin = camera position.  Direction = camera look vector, optionally
     * rotated by the offset projected onto camera-left and camera-up.
     * maxDist is extended by the camera→player distance.
     *
     * <p><b>Eye-origin mode</b> (fromCamera=false):
     * Direction = player yaw/pitch + offset×0.5.  Origin = player eye position.
     * maxDist is the raw effectiveTrigger.
     */
    private static class_243[] buildRay(
            class_310 client, float offsetX, float offsetY,
            float maxDistance, boolean fromCamera) {
        class_746 player = client.field_1724;
        if (player == null) return null;

        class_243 from;
        class_243 dir;

        if (fromCamera) {
            class_4184 cam = client.field_1773.method_19418();
            from = cam.method_71156();
            // Effective range from camera = distance to player + trigger
            float camToPlayer = (float) cam.method_71156().method_1022(client.field_1724.method_33571());
            // The camera-to-player distance is added so the ray still reaches effectiveTrigger
            // past the player. A camera 4 away with a trigger of 5 gives a length of 9, plus the 1
            // added at the end.
            maxDistance += camToPlayer;
            Vector3fc fwd = cam.method_19335();
            dir = new class_243(fwd.x(), fwd.y(), fwd.z()).method_1029();
            if (offsetX != 0 || offsetY != 0) {
                Vector3fc left = cam.method_35689();
                Vector3fc up = cam.method_19336();
                // Narrower spread the farther the camera is from the player
                float angleCompensation = 0.5f / Math.max(1.0f + camToPlayer / 5.0f, 1.0f);
                dir = dir
                        .method_1019(new class_243(left.x(), left.y(), left.z()).method_1021(-offsetX * angleCompensation))
                        .method_1019(new class_243(up.x(), up.y(), up.z()).method_1021(-offsetY * angleCompensation))
                        .method_1029();
            }
        } else {
            // Yaw and pitch are read in degrees and converted, then the halved offset is added in
            // radians, so the default half-height 0.20 tilts the ray by 0.1 rad.
            double yaw = Math.toRadians(player.method_36454()) + offsetX * 0.5f;
            double pitch = Math.toRadians(player.method_36455()) + offsetY * 0.5f;
            // With this sign convention, yaw 0 and pitch 0 give (0, 0, 1), and a positive pitch
            // gives a negative y component.
            dir = new class_243(
                    -Math.sin(yaw) * Math.cos(pitch),
                    -Math.sin(pitch),
                    Math.cos(yaw) * Math.cos(pitch)).method_1029();
            from = player.method_33571();
        }
        class_243 to =
                from.method_1019(dir.method_1021(maxDistance + 1.0));
        return new class_243[]{from, to};
    }

    /**
     * Skips up to 5 excluded blocks (tall grass, etc.) so the ray continues
     * past foliage rather than stopping on it.
     */
    private static class_239 raycastFromCenter(
            class_310 client, float offsetX, float offsetY, float maxDistance,
            boolean fromCamera) {
        try {
            if (client.field_1687 == null || client.field_1724 == null) return null;

            class_243[] ray = buildRay(client, offsetX, offsetY, maxDistance, fromCamera);
            if (ray == null) return null;
            class_243 from = ray[0];
            class_243 to = ray[1];

            // Each attempt recasts the segment from the current start to the fixed end point. The
            // new start lies 0.3 past the excluded hit, so the ray continues beyond that block.
            int SKIP_LIMIT = 5;
            for (int attempt = 0; attempt < SKIP_LIMIT; attempt++) {
                class_3959 ctx = new class_3959(
                        from, to,
                        class_3959.class_3960.field_17559,
                        class_3959.class_242.field_1348,
                        client.field_1724
                );
                class_239 result = client.field_1687.method_17742(ctx);
                // Results of any type other than field_1332, the only type cast to class_3965
                // below, are returned as they are.
                if (result.method_17783() != class_239.class_240.field_1332) {
                    return result;
                }
                class_3965 bhr = (class_3965) result;
                if (!isBlockExcluded(client, bhr)) {
                    return result;
                }
                // Skip past this excluded block and continue
                class_243 hitPos = result.method_17784();
                class_243 dir = to.method_1020(from).method_1029();
                // Since from only moves along the original line, dir keeps the same direction on
                // every attempt, and the segment shrinks toward to without bending.
                from = hitPos.method_1019(dir.method_1021(0.3));
            }
            // Exhausted skip limit
            return class_3965.method_17778(to, class_2350.field_11036, class_2338.method_49638(to));
        } catch (Exception e) {
            // Any exception during casting yields null, which applyDof treats as no block hit for
            // this offset.
            return null;
        }
    }

    private static class_3966 raycastEntity(
            class_310 client, float offsetX, float offsetY, float maxDistance,
            boolean fromCamera) {
        try {
            if (client.field_1687 == null || client.field_1724 == null) return null;

            class_243[] ray = buildRay(client, offsetX, offsetY, maxDistance, fromCamera);
            if (ray == null) return null;
            class_243 from = ray[0];
            class_243 to = ray[1];

            // The search volume spans both ray end points and is then passed through method_1014
            // with 0.5, so only entities near the segment are considered.
            class_238 searchBox = new class_238(
                    Math.min(from.field_1352, to.field_1352), Math.min(from.field_1351, to.field_1351),
                    Math.min(from.field_1350, to.field_1350),
                    Math.max(from.field_1352, to.field_1352), Math.max(from.field_1351, to.field_1351),
                    Math.max(from.field_1350, to.field_1350)
            ).method_1014(0.5);

            class_1297 closest = null;
            double closestDist = Double.MAX_VALUE;

            // The filter drops the player and any entity for which method_5863 is false. Each
            // remaining box, after method_1014(0.1), is tested against the segment with
            // method_992, and the returned point nearest from selects the entity.
            for (class_1297 entity : client.field_1687.method_8333(client.field_1724, searchBox,
                    e -> e != client.field_1724 && e.method_5863())) {
                Optional<class_243> result =
                        entity.method_5829().method_1014(0.1).method_992(from, to);
                if (result.isPresent()) {
                    double dist = from.method_1022(result.get());
                    if (dist < closestDist) {
                        closestDist = dist;
                        closest = entity;
                    }
                }
            }
            return closest != null
                    ? new class_3966(closest, closest.method_5829().method_1005())
                    : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void updateHitSize(class_310 client, class_3965 bhr, float dist) {
        if (client.field_1687 == null) return;
        class_265 shape = client.field_1687
                .method_8320(bhr.method_17777())
                .method_26218(client.field_1687, bhr.method_17777());
        // An empty shape leaves hitSizeX and hitSizeY unchanged.
        if (shape.method_1110()) return;
        float d = Math.max(dist, 0.1f);
        // Uses the shape's extent along field_11048 and field_11052; a shape 1 wide hit at
        // distance 3.5 gives 1 × 0.7 / 3.5 × 0.5 = 0.1.
        hitSizeX = Math.clamp(
                (float) (shape.method_1105(class_2350.class_2351.field_11048)
                        - shape.method_1091(class_2350.class_2351.field_11048)) * 0.7f / d * ANGLE_SCALE, 0.05f, 0.6f);
        hitSizeY = Math.clamp(
                (float) (shape.method_1105(class_2350.class_2351.field_11052)
                        - shape.method_1091(class_2350.class_2351.field_11052)) * 0.7f / d * ANGLE_SCALE, 0.05f, 0.6f);
    }

    // ─── Accessors ────────────────────────────────────────────────

    public static boolean isActive() {
        // Uses the same 0.05 cut-off that applyBlurTransition uses for the boosted cinematic
        // background.
        return currentBlur > 0.05f;
    }

    public static void resetFocus() {
        // Only currentBlur is cleared; smoothedTargetBlur, the smoothed trigger and the cinematic
        // strength keep their values, so blur eases back toward the old target on the next
        // applyDof call.
        currentBlur = 0.0f;
    }

    // ─── Gaussian PostChain Pass ────────────────────────────────

    private static void applyGaussian(class_310 client, float viewW, float viewH,
                                      class_9922 allocator) {
        // The chain is fetched on every call, and a null result from a missing cache or a load
        // failure skips the pass entirely.
        class_279 chain = loadChain(client);
        if (chain == null) return;

        var passes = ((PostChainAccessor) chain).getPasses();
        // At most two passes receive a buffer; passes beyond gaussianUBOs.length get no write, and
        // each buffer is tagged with its pass index i.
        for (int i = 0; i < passes.size() && i < gaussianUBOs.length; i++) {
            var customUniforms = ((PostPassAccessor) passes.get(i)).getCustomUniforms();

            var uboBuffer = gaussianUBOs[i].get(chain, customUniforms);
            try {
                writeUBO(uboBuffer, viewW, viewH, i);
            } catch (RuntimeException e) {
                // When resetIfClosed reports true for the exception, the frame is abandoned
                // without running the chain; any other runtime exception propagates.
                if (gaussianUBOs[i].resetIfClosed(e)) return;
                throw e;
            }
        }
        // Reached only after every buffer write above succeeded; the chain runs on the method_1522
        // target with the pool passed in from applyBlurTransition.
        chain.method_1258(client.method_1522(), allocator);
    }

    // ─── UBO Write ───────────────────────────────────────────────

    private static void writeUBO(GpuBuffer buffer, float viewW, float viewH, int passIndex) {
        DofConfig config = DofConfigManager.getConfig();
        // The mapped view is closed by try-with-resources once the twelve values are written.
        // Std140Builder lays them out in call order, so this order must match the shader's block.
        try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(buffer, false, true)) {
            Std140Builder b = Std140Builder.intoBuffer(view.data());
            b.putFloat(viewW);
            b.putFloat(viewH);
            b.putFloat(hitDistance);
            b.putFloat(currentBlur);
            b.putFloat(smoothedCinematicBlur);
            b.putFloat(cinematicRefDistance);
            b.putInt(passIndex);
            b.putFloat(hitSizeX);
            b.putFloat(hitSizeY);
            int samples;
            // PERFORMANCE sends kawaseIterations, QUALITY sends bokehSamples, and any other
            // quality sends gaussianSamples, all in the same int slot.
            switch (config.quality) {
                case PERFORMANCE -> samples = config.kawaseIterations;
                case QUALITY -> samples = config.bokehSamples;
                default -> samples = config.gaussianSamples;
            }
            b.putInt(samples);
            b.putFloat(config.blurIntensity);
            // The near-blur mode is sent as the float 1 for ON and 0 for any other value.
            b.putFloat(config.nearBlurMode == DofConfig.NearBlurMode.ON ? 1.0f : 0.0f);
        }
    }

    // ─── Chain Loader ─────────────────────────────────────────────

    private static class_279 loadChain(class_310 client) {
        try {
            class_10151.class_10170 cache = ((ShaderManagerAccessor) client.method_62887())
                    .getCompilationCache();
            // A null cache returns quietly without touching loadErrorLogged.
            if (cache == null) return null;
            class_279 chain = cache.method_63523(DOF_GAUSSIAN_ID, class_9960.field_53902);
            // Success clears the logged key so that a later failure prints again.
            loadErrorLogged.remove("dof_gaussian");
            return chain;
        } catch (Exception e) {
            if (loadErrorLogged.add("dof_gaussian")) {
                // Only the first failure after a success or after invalidate is printed; repeated
                // failures on later frames stay silent.
                System.err.println("[MC2-DoF] Failed to load shader: " + e.getMessage());
            }
            return null;
        }
    }

    // ─── Resource Reload Support ─────────────────────────────────

    /**
     * Resets the managed uniform buffers and all focus state.
     */
    public static void invalidate() {
        for (ManagedUniformBuffer ubo : gaussianUBOs) {
            ubo.reset();
        }
        // Clearing the logged keys lets the next load failure after a reload be printed.
        loadErrorLogged.clear();
        currentBlur = 0.0f;
        hitDistance = 999.0f;
        hitSizeX = 0.25f;
        hitSizeY = 0.25f;
        smoothedTargetBlur = 0.0f;
        // Returns the smoothed trigger to its unzoomed 5 so an earlier zoom does not carry over.
        // RECT_HALF_W and RECT_HALF_H are left alone because applyDof reloads them from config.
        smoothedEffectiveTrigger = DOF_TRIGGER_DISTANCE;
        cinematicRefDistance = 999.0f;
        smoothedCinematicBlur = 0.0f;
    }
}
