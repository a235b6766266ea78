package net.obmevia.aws.view.entity;

/**
 * Marker of the home-box connection classes (HomeLoginHandler).
 */
public interface HomeCloudConst {
}
