package app.hibernation

/**
 * Device makers that get their own steps for turning off permission removal; Other gets the
 * Pixel steps.
 */
enum class PhoneManufacturer {
    Samsung,
    Moto,
    Xiaomi,
    Oppo,
    OnePlus,
    Google,
    Other,
}
