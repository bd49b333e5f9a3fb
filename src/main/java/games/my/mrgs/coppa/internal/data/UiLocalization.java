/*
 * Picks the dialog's native texts by language code, matched exactly and case-sensitively: ko and
 * ptbr have their own texts, and any other code gets English.
 */
package games.my.mrgs.coppa.internal.data;

/**
 * The few texts the dialog shows natively, beside its pages.
 */
public final class UiLocalization {
    public final String language;
    public final String invalidBirthday;
    public final String emptyEmail;
    public final String requestFailed;
    public final String waiting;

    private UiLocalization(String language, String invalidBirthday, String emptyEmail, String requestFailed, String waiting) {
        this.language = language;
        this.invalidBirthday = invalidBirthday;
        this.emptyEmail = emptyEmail;
        this.requestFailed = requestFailed;
        this.waiting = waiting;
    }

    public static UiLocalization fromLanguage(String language) {
        // Switching on a null String throws NullPointerException, so language must not be null.
        switch (language) {
            case "ko":
                return new UiLocalization(language, "올바른 생년월일을 입력하세요.", "보호자의 이메일을 입력하세요.",
                        "문제가 발생했습니다. 다시 시도하세요.", "보호자의 응답을 기다리고 있습니다.");
            case "ptbr":
                return new UiLocalization(language, "Insira uma data de nascimento válida.",
                        "Insira o e-mail do seu responsável.", "Algo deu errado. Tente novamente.",
                        "Aguardando a resposta do seu responsável.");
            default:
                // This fallback reports language en rather than the code passed in, so de gives
                // en; CoppaDialog sends this language with the parent email request.
                return new UiLocalization("en", "Please enter a valid date of birth.", "Please enter your parent's email.",
                        "Something went wrong. Please try again.", "Waiting for your parent's answer.");
        }
    }
}
