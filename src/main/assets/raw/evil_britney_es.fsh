precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float attr1; // ## 0.0, 2.0, 1.0
uniform float color; // ## 0.0, 1.0, 0.0

void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    // hard contrast; with color 0 the picture turns blood-red monochrome
    vec3 contrasted = clamp((base.rgb - 0.5) * (1.0 + attr1) + 0.5, 0.0, 1.0);
    float gray = dot(contrasted, vec3(0.299, 0.587, 0.114));
    vec3 red = vec3(gray) * vec3(1.0, 0.35, 0.35);
    gl_FragColor = vec4(mix(red, contrasted, color), base.a);
}
