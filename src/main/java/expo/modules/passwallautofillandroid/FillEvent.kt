package expo.modules.passwallautofillandroid

// Posted on EventBus by fillWithPasswall; PasswordAuthRNActivity fills the page with it.
data class FillEvent(val username: String, val password: String)
