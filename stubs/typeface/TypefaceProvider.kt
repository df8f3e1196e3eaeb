// Stand-in for the library's typeface provider type.
package typeface

interface TypefaceProvider
