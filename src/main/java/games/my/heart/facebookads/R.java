package games.my.heart.facebookads;

public final class R {
    private R() {}
}
