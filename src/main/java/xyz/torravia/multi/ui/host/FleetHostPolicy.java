/*
 * Answers two host questions from fleet UI models: whether live game input may pass through, and
 * whether the client should open on onboarding. The snapshot overloads pull out the route, pool
 * slot and handover mode, or the step list, then delegate to the primitive overloads. A null
 * snapshot or a null or empty step list gives false. No state is kept between calls.
 */
package xyz.torravia.multi.ui.host;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingStep;

public final class FleetHostPolicy {
    private FleetHostPolicy() {}

    public static boolean allowsGameInput(FleetUiSnapshot public_model_snapshot, int game_currently_controlled_hero_slot, boolean hero_currently_open) {
        if (public_model_snapshot == null || public_model_snapshot.shell == null || public_model_snapshot.pool == null) return false;
        return allowsGameInput(public_model_snapshot.shell.route == FleetRoute.POOL, public_model_snapshot.pool.heroSlot, public_model_snapshot.pool.handover, game_currently_controlled_hero_slot, hero_currently_open);
    }

    public static boolean allowsGameInput(boolean pool_route_visible, int active_pool_hero_slot, HandoverMode pool_handover_mode, int game_currently_controlled_hero_slot, boolean hero_currently_open) {
        // Input passes only on the pool route with the hero open and a pool slot of 1 or more that
        // equals the game's slot; pool slot 2 against game slot 3 gives false.
        if (!pool_route_visible || !hero_currently_open || active_pool_hero_slot < 1 || active_pool_hero_slot != game_currently_controlled_hero_slot) return false;
        return pool_handover_mode == HandoverMode.ASSISTED || pool_handover_mode == HandoverMode.FULL_MANUAL;
    }

    public static boolean startsOnOnboarding(OnboardingModel onboarding_snapshot) {
        if (onboarding_snapshot == null || onboarding_snapshot.steps == null || onboarding_snapshot.steps.isEmpty()) return false;
        boolean saw_link_step = false;
        // These start as true, so a list with no step 1 or no link step is not treated as
        // unfinished because of it.
        boolean start_step_done = true;
        boolean link_step_done = true;
        for (OnboardingStep step : onboarding_snapshot.steps) {
            if (step.index == 1) start_step_done = step.done;
            // Index 5 or a LINK_ACCOUNTS action marks the link step; if several steps match, the
            // last one's done flag wins.
            if (step.index == 5 || step.action == OnboardingAction.LINK_ACCOUNTS) {
                saw_link_step = true;
                link_step_done = step.done;
            }
        }
        // When a link step exists, only step 1 and the link step decide the result, and every
        // other step is ignored.
        if (saw_link_step) return !start_step_done || !link_step_done;

        /*
         * Without an account-linking step, any incomplete step other than the roster step keeps onboarding open.
         */
        for (OnboardingStep step : onboarding_snapshot.steps) {
            if (step.action != OnboardingAction.OPEN_ROSTER && step.index != 6 && !step.done) return true;
        }
        return false;
    }

    public static boolean startsOnOnboarding(int account_count, List<OnboardingStep> onboarding_steps) {
        /*
         * Clients that already have accounts skip onboarding.
         */
        if (account_count > 0) return false;
        if (onboarding_steps == null || onboarding_steps.isEmpty()) return false;
        return !onboardingCompleted(onboarding_steps);
    }

    public static boolean onboardingCompleted(OnboardingModel onboarding_snapshot) {
        return onboarding_snapshot != null && onboardingCompleted(onboarding_snapshot.steps);
    }

    public static boolean onboardingCompleted(List<OnboardingStep> onboarding_steps) {
        if (onboarding_steps == null || onboarding_steps.isEmpty()) return false;
        for (OnboardingStep step : onboarding_steps) {
            // One unfinished step is enough for false, while a null or empty list never counts as
            // completed.
            if (!step.done) return false;
        }
        return true;
    }
}
