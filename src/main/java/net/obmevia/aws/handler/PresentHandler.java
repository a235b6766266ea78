package net.obmevia.aws.handler;

/**
 * Presentation helper held by the music player; the player needs no service from it yet.
 */
public class PresentHandler {
}
