package games.my.heart.facebookevents;

public final class R {
    private R() {}
}
