precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
// type: 0 normal, 1 multiply, 2 screen, 3 overlay, 4 soft light, 5 hard light
uniform int type;
uniform float opacity;

float overlayChannel(float base, float blend) {
    return base < 0.5 ? 2.0 * base * blend : 1.0 - 2.0 * (1.0 - base) * (1.0 - blend);
}

float softLightChannel(float base, float blend) {
    return blend < 0.5 ? base - (1.0 - 2.0 * blend) * base * (1.0 - base)
                       : base + (2.0 * blend - 1.0) * (sqrt(base) - base);
}

vec3 blendColor(vec3 base, vec3 blend) {
    if (type == 1) {
        return base * blend;
    } else if (type == 2) {
        return 1.0 - (1.0 - base) * (1.0 - blend);
    } else if (type == 3) {
        return vec3(overlayChannel(base.r, blend.r), overlayChannel(base.g, blend.g), overlayChannel(base.b, blend.b));
    } else if (type == 4) {
        return vec3(softLightChannel(base.r, blend.r), softLightChannel(base.g, blend.g), softLightChannel(base.b, blend.b));
    } else if (type == 5) {
        return vec3(overlayChannel(blend.r, base.r), overlayChannel(blend.g, base.g), overlayChannel(blend.b, base.b));
    }
    return blend;
}

void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 blend = texture2D(inputImageTexture2, textureCoordinate);
    vec3 result = blendColor(base.rgb, blend.rgb);
    gl_FragColor = vec4(mix(base.rgb, result, blend.a * opacity), base.a);
}
