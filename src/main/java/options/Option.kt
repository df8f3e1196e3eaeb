package options

/** One option: its id, its title and the two string lists shown with it. */
class Option(
    @JvmField val id: Int,
    @JvmField val title: String,
    @JvmField val firstList: Array<String>,
    @JvmField val secondList: Array<String>,
)
