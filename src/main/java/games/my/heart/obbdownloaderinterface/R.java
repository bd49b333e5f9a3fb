package games.my.heart.obbdownloaderinterface;

public final class R {
    private R() {}
}
