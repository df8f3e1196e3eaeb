// Stand-in for the list library's view cells.
package cells

interface ViewCell

interface TextCell : ViewCell

interface ImageCell : ViewCell
